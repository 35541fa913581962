package flipboard.app;

import android.os.Looper;

import flap.server.FlapServer;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$LoginMessage;
import flipboard.usage.FlipboardUsageManager;
import flipboard.util.AppStateHelper;
import flipboard.util.Observer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
