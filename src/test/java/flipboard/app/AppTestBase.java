/*
 * Shared base for the Robolectric tests. It reaches the application, FlipboardManager and the
 * local FlapServer, and it offers helpers that act as a user would: sign in, sign up, create a
 * magazine, pick from an item's long-press menu. Every asynchronous step ends in waitFor, which
 * drains the main looper and then polls a Condition, so callbacks posted from background threads
 * run on the test thread. After each test, forgetApp waits until the app's worker threads are
 * quiet, cancels the manager's timer and clears static singletons, so the next test builds a new
 * app.
 */
package flipboard.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import flap.server.FlapServer;
import flipboard.abtest.Experiments;
import flipboard.abtest.testcase.BundledHomeFeedDialogExperiment;
import flipboard.io.DownloadManager;
import flipboard.io.ItemCache;
import flipboard.io.NetworkManager;
import flipboard.io.UsageManagerV1;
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
import flipboard.widget.FlipboardWidgetManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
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
        // Reading the application first makes sure Robolectric has created it before the static
        // manager is read.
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
        // The one-element array lets the anonymous observer hand its message back to this method,
        // because a captured local must be effectively final.
        final FlipboardManager$LoginMessage[] result = new FlipboardManager$LoginMessage[1];
        manager().login(email, password, false, new Observer<FlipboardManager, FlipboardManager$LoginMessage, Object>() {
            public void notify(FlipboardManager sender, FlipboardManager$LoginMessage message, Object arg) {
                result[0] = message;
            }
        });
        // Ends once the observer has run. A login that never reports fails the test with an
        // AssertionError after a minute.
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
        // For example, "Flip Reader" becomes "flip.reader" followed by the current nanoTime and
        // the fixed domain. The suffix keeps each sign-up's email distinct, so repeated runs don't
        // collide.
        String email = name.toLowerCase().replace(' ', '.') + System.nanoTime() + "@reader.example";
        // On success the new account is signed in with the returned user info, so result holds the
        // login's message and not the creation's.
        manager.createAccount(manager.user, email, "reads-" + System.nanoTime(), name, null, null, null, new Flap$AccountRequestObserver() {
            public void notifySuccess(UserInfo info) {
                manager.loginWithUserInfo(info, new Observer<FlipboardManager, FlipboardManager$LoginMessage, Object>() {
                    public void notify(FlipboardManager sender, FlipboardManager$LoginMessage message, Object arg) {
                        result[0] = message;
                    }
                });
            }

            // Any error code becomes FAILED, so the wait below ends at once instead of timing out.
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
        // Both callbacks ignore the outcome. Success is detected by polling the user's magazine
        // list below, so a failed request shows only as a timeout.
        new Flap$CreateMagazineRequest(manager, manager.user).configure(title, null, "public", new Flap$JSONResultObserver() {
            public void notifySuccess(FLObject result) {
            }

            public void notifyFailure(String message) {
            }
        });
        waitFor("magazine " + title, new Condition() {
            public boolean holds() {
                // The list is fetched again on each poll. If several magazines share the title,
                // the last match in the list is returned.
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

    /**
     * Runs the main looper and waits for background work until the condition holds (a minute at most:
     * state syncs wait 5 s before they are sent, and a loaded machine is slow).
     */
    protected void waitFor(String what, Condition condition) {
        // The deadline is 60000 ms from the start. The looper is idled before each check so that
        // posted callbacks are delivered first, and the 20 ms sleep between polls gives background
        // threads time to progress.
        long end = System.currentTimeMillis() + 60000;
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
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Polled by waitFor on the test thread after each drain of the main looper, so it is called
     * many times. It may do work as it polls, such as refetching data or flipping pages.
     */
    public interface Condition {
        boolean holds() throws RuntimeException;
    }

    /**
     * Ends the manager's work as the app's process would end: what is in progress runs out, so none
     * of it reaches a later app, and its timer stops.
     */
    protected void endManager() {
        // Counts consecutive quiet polls; any busy poll resets it to 0. Requiring 3 in a row, with
        // 20 ms sleeps between them, avoids taking a short gap between two tasks for the end of
        // work.
        final int[] quietPolls = {0};
        waitFor("the app's background work to end", new Condition() {
            public boolean holds() {
                quietPolls[0] = quiet() ? quietPolls[0] + 1 : 0;
                return quietPolls[0] >= 3;
            }
        });
        // The timer is cancelled only after the threads are quiet, so no scheduled task fires into
        // the next test's app.
        FlipboardManager.instance.timer.cancel();
    }

    /** Ends the app (see endManager) and forgets what is one per process. */
    @After
    public void forgetApp() {
        // If no manager was ever created, there is no work to wait for or timer to stop.
        if (FlipboardManager.instance != null) {
            endManager();
        }
        // These statics are nulled directly. The ones below go through forget by reflection, which
        // fails with an AssertionError if a field is renamed or missing.
        FlipboardApplication.instance = null;
        FlipboardManager.instance = null;
        NetworkManager.instance = null;
        DownloadManager.instance = null;
        UsageManagerV1.instance = null;
        // these are one per process too, made for the app of their time
        forget(FlipboardUsageManager.class, "instance");
        forget(AppStateHelper.class, "instance");
        forget(FlipboardWidgetManager.class, "instance");
        forget(ItemCache.class, "cachePersister");
        forget(BundledHomeFeedDialogExperiment.class, "currentGroup");
        forget(Experiments.class, "serverExperiments");
        // a tap on a debounced button posts its re-enabling to a looper the next test no longer runs
        reset(DebouncingOnClickListener.class, "enabled", true);
    }

    /**
     * Whether the app's threads wait for work: its request pool (flipboard-), task and page-building
     * pools (pool-), download workers, usage uploads, task queue and timer; and the main looper is idle.
     */
    private static boolean quiet() {
        // getAllStackTraces covers every live thread in the JVM; the app's threads are picked out
        // by name prefix.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            Thread.State state = thread.getState();
            // Only RUNNABLE or BLOCKED counts as busy. Pool workers and the timer that wait or
            // sleep (WAITING, TIMED_WAITING) count as quiet.
            if ((name.startsWith("flipboard-") || name.startsWith("pool-") || name.startsWith("download-") || name.startsWith("Usage upload")
                    || name.startsWith("FlipboardManager")) && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
                return false;
            }
        }
        // Even when the threads are quiet, messages still queued on the main looper mean work is
        // not done.
        return shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** The alert shown now (not a progress dialog), or null. */
    protected static AlertDialog shownAlert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert may already be dismissed or may be a ProgressDialog, which extends
        // AlertDialog; both cases give null.
        return alert != null && alert.isShowing() && !(alert instanceof ProgressDialog) ? alert : null;
    }

    /** Clears a static field, as a new process of the app would have it. */
    protected static void forget(Class<?> owner, String field) {
        // Null is the value a static object field has before anything sets it.
        reset(owner, field, null);
    }

    private static void reset(Class<?> owner, String field, Object value) {
        try {
            // getDeclaredField sees only fields declared by owner itself, not inherited ones, so
            // owner must be the declaring class. setAccessible lets private fields be written.
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            // The target is null because the field is static.
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The shown views of the type under the view, added to found. */
    protected static <T extends View> List<T> shownViews(View view, Class<T> type, List<T> found) {
        // isShown needs the view and all its ancestors to be visible. A matching view's children
        // are still searched, so nested matches are added too, in depth-first pre-order.
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        // The ViewGroup test sits in the loop condition, so a leaf view runs no iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shownViews(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /** Long-presses an item's view in a section and picks the entry of its menu that starts with label. */
    protected static void chooseFromItemMenu(View itemView, String label) {
        itemView.performLongClick();
        // Idling lets the long press's menu dialog show before it is read as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The first shown ListView in the dialog is used. Entries match by the prefix of their
        // toString, so "Flip" picks the first entry whose text starts with it.
        ListView list = shownViews(menu.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith(label)) {
                // Clicks with a null view, using i as both position and id, then idles the looper
                // so whatever the click posted runs.
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails when no entry starts with label.
        throw new AssertionError("no " + label + " in the item menu");
    }
}
