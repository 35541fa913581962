/*
 * Routes every start of the app. onCreate reads the do_first_launch preference, which counts as
 * true when unset, and forwards the incoming extras to FirstRunActivity or MainActivity. It then
 * finishes, so it does not stay in the back stack. Two static flags last for the process: launched
 * is set here or through setLaunched and is never cleared, and running is true from onCreate until
 * onDestroy.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entry the app is (re)started through: it marks the app as launched in this process and passes
 * its extras on to the home screen, or to the first run while that is still due.
 */
public class LaunchActivity extends FlipboardActivity {
    /**
     * Static, so the flag lasts as long as the process and starts false again only in a new
     * process.
     */
    private static boolean launched;
    private static boolean running;

    /**
     * Whether the app has been launched in this process, through this activity or the home
     * screen; screens reached otherwise (a restored first run) start over from here.
     */
    public static boolean hasLaunched() {
        return launched;
    }

    /**
     * Lets other classes in the package mark the launch without passing through this activity.
     */
    static void setLaunched() {
        launched = true;
    }

    /**
     * Whether this activity is on screen, routing the start.
     */
    public static boolean isRunning() {
        return running;
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, LaunchActivity.class);
    }

    /**
     * Starts the app as the launcher does, from a screen, a notification or a widget.
     */
    public static Intent getLaunchIntent(Context context) {
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK lets callers that are not activities, such as a notification or a widget, start
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        running = true;
        launched = true;
        boolean firstLaunch = prefs.getBoolean("do_first_launch", true);
        Intent intent = new Intent(this, firstLaunch ? FirstRunActivity.class : MainActivity.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        // CLEAR_TOP removes the activities above an existing instance of the target, so the target
        // does not stack on top of an old copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        running = false;
        super.onDestroy();
    }
}
