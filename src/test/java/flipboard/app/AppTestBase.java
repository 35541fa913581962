package flipboard.app;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import flap.server.FlapServer;
import flipboard.model.Magazine;
import flipboard.model.FLObject;
import flipboard.model.UserInfo;
import flipboard.service.Flap$AccountRequestObserver;
import flipboard.service.Flap$CreateMagazineRequest;
import flipboard.service.Flap$JSONResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$LoginMessage;
import flipboard.usage.FlipboardUsageManager;
import flipboard.util.AppStateHelper;
import flipboard.util.Observer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Robolectric starts it (TestFlipboardApplication, against the stand-in server) and
 * lets each test start from a fresh app: the app and its manager are one per process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected FlipboardApplication app() {
        return (FlipboardApplication) RuntimeEnvironment.getApplication();
    }

    protected FlipboardManager manager() {
        app();
        return FlipboardManager.instance;
    }

    protected FlapServer server() {
        return TestFlipboardApplication.server;
    }

    /**
     * Signs in through FlipboardManager.login with an account of the stand-in server's data and
     * returns what the login told its observer.
     */
    protected FlipboardManager$LoginMessage signIn(String email, String password) {
        final FlipboardManager$LoginMessage[] result = new FlipboardManager$LoginMessage[1];
        manager().login(email, password, false, new Observer<FlipboardManager, FlipboardManager$LoginMessage, Object>() {
            public void notify(FlipboardManager sender, FlipboardManager$LoginMessage message, Object arg) {
                result[0] = message;
            }
        });
        waitFor("login", new Condition() {
            public boolean holds() {
                return result[0] != null;
            }
        });
        return result[0];
    }

    /**
     * Creates a new account (named name, with an email of its own) through the app's account request
     * and signs it in as the create-account screen does; returns what the sign-in told its observer.
     */
    protected FlipboardManager$LoginMessage signUp(String name) {
        final FlipboardManager manager = manager();
        final FlipboardManager$LoginMessage[] result = new FlipboardManager$LoginMessage[1];
        String email = name.toLowerCase().replace(' ', '.') + System.nanoTime() + "@reader.example";
        manager.createAccount(manager.user, email, "reads-" + System.nanoTime(), name, null, null, null, new Flap$AccountRequestObserver() {
            public void notifySuccess(UserInfo info) {
                manager.loginWithUserInfo(info, new Observer<FlipboardManager, FlipboardManager$LoginMessage, Object>() {
                    public void notify(FlipboardManager sender, FlipboardManager$LoginMessage message, Object arg) {
                        result[0] = message;
                    }
                });
            }

            public void notifyErrorCode(int errorCode, String description) {
                result[0] = FlipboardManager$LoginMessage.FAILED;
            }
        });
        waitFor("sign up", new Condition() {
            public boolean holds() {
                return result[0] != null;
            }
        });
        return result[0];
    }

    /**
     * Creates a magazine of the signed-in user through the app's own request and returns it once the
     * user's magazine list has it.
     */
    protected Magazine createMagazine(final String title) {
        final FlipboardManager manager = manager();
        final Magazine[] created = new Magazine[1];
        new Flap$CreateMagazineRequest(manager, manager.user).configure(title, null, "public", new Flap$JSONResultObserver() {
            public void notifySuccess(FLObject result) {
            }

            public void notifyFailure(String message) {
            }
        });
        waitFor("magazine " + title, new Condition() {
            public boolean holds() {
                manager.user.fetchMagazines();
                for (Magazine magazine : manager.user.getAllMagazines()) {
                    if (title.equals(magazine.title)) {
                        created[0] = magazine;
                    }
                }
                return created[0] != null;
            }
        });
        return created[0];
    }

    /** Runs the main looper and waits for background work until the condition holds. */
    protected void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public interface Condition {
        boolean holds() throws RuntimeException;
    }

    @After
    public void forgetApp() {
        FlipboardApplication.instance = null;
        FlipboardManager.instance = null;
        // these are one per process too, made for the app of their time
        forget(FlipboardUsageManager.class, "instance");
        forget(AppStateHelper.class, "instance");
    }

    /** Clears a static field, as a new process of the app would have it. */
    protected static void forget(Class<?> owner, String field) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The shown views of the type under the view, added to found. */
    protected static <T extends View> List<T> shownViews(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shownViews(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /** Long-presses an item's view in a section and picks the entry of its menu that starts with label. */
    protected static void chooseFromItemMenu(View itemView, String label) {
        itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView list = shownViews(menu.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith(label)) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + label + " in the item menu");
    }
}
