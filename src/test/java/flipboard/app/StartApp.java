/*
 * Launches the app as the launcher would and reports the screen it lands on; it checks nothing.
 * MainActivity is created from a MAIN/LAUNCHER intent. While the current activity finishes during
 * creation, the activity it started next is created in its place, until one stays. That activity
 * is taken through start, resume and visible. Once the manager has no pending work, the shown
 * texts are printed and the decor view is drawn into a PNG.
 */
package flipboard.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.activities.MainActivity;
import flipboard.gui.FLStaticTextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test; run it with
 * {@code mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}): Robolectric creates
 * the app against the stand-in server, the launcher starts MainActivity, and the activity the app
 * ends up on is shown: its class, its visible texts, and a picture of it in target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        // Makes Robolectric create the application before the intent uses it as the context.
        app();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), MainActivity.class.getName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(MainActivity.class, intent).create();
        // follow the activities the app starts in place of the one that finishes
        while (controller.get().isFinishing()) {
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            // A finishing activity that started nothing ends the chain. It is left as it is and is
            // not resumed.
            if (next == null) {
                break;
            }
            System.out.println("started " + next.getComponent().getClassName());
            // The named class must load and extend Activity, else Class.forName or asSubclass
            // throws and the run fails.
            controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).create();
        }
        if (!controller.get().isFinishing()) {
            // postCreate(null) passes no saved state. visible attaches the window, so the decor
            // view is laid out and gets a size to draw.
            controller.start().postCreate(null).resume().visible();
        }
        waitFor("the screen to settle", new Condition() {
            public boolean holds() {
                // Waits until the manager is not busy and no settings load is pending; otherwise
                // the picture could catch a half-loaded screen.
                return !manager().isBusy() && !manager().settingsLoadPending;
            }
        });
        Activity activity = controller.get();
        System.out.println("screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Bitmap.createBitmap throws for a width or height of 0, so this needs the layout that
        // visible brought about.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compress throws. The quality of 100 has no
        // effect for PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private static void printTexts(View view) {
        // A view that isn't shown prunes its whole subtree, since none of its children can be
        // shown either.
        if (!view.isShown()) {
            return;
        }
        CharSequence text = null;
        if (view instanceof TextView) {
            text = ((TextView) view).getText();
        } else if (view instanceof FLStaticTextView) {
            text = ((FLStaticTextView) view).getText();
        }
        // Blank texts are skipped. Newlines become spaces so that each view prints on one line.
        if (text != null && text.toString().trim().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + text.toString().trim().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
