/*
 * Counts the app's started and resumed activities through lifecycle callbacks registered on the
 * application. Observers are notified when the started count rises from 0 to 1 or falls to 0.
 * getInstance creates the single helper and registers it exactly once, and the constructor seeds
 * both counts from FlipboardManager's current activity. changingConfigurations carries the
 * stopping activity's flag over to the next start, so the stop and start of a rotation produce no
 * message.
 */
package flipboard.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import flipboard.app.FlipboardApplication;
import flipboard.service.FlipboardManager;

/**
 * Follows the app's activities to tell when the app goes to the foreground (its first activity
 * becomes visible) or to the background (its last visible activity stops). Observers get the
 * message with the activity that caused it. A restart of an activity for a configuration change
 * (rotation) is neither.
 */
public class AppStateHelper extends Observable<AppStateHelper, AppStateHelper.Message, Activity> implements Application.ActivityLifecycleCallbacks {

    public enum Message {
        FOREGROUNDED, BACKGROUNDED
    }

    private static AppStateHelper instance;

    /**
     * The started count tracks visibility; the resumed count tracks which activity has input.
     */
    private int startedActivities;
    private int resumedActivities;
    /**
     * Set on every stop from the stopping activity and cleared by the next start.
     */
    private boolean changingConfigurations;

    private AppStateHelper() {
        // An activity already in front when the helper is first asked for counts as started and
        // resumed; later activities are counted by the callbacks.
        FlipboardManager manager = FlipboardManager.instance;
        if (manager != null && manager.currentActivity != null) {
            startedActivities = 1;
            resumedActivities = 1;
        }
    }

    /**
     * Synchronized so two threads cannot each create and register a helper.
     */
    public static synchronized AppStateHelper getInstance() {
        if (instance == null) {
            instance = new AppStateHelper();
            FlipboardApplication.instance.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * True while an activity of the app is visible.
     */
    public final synchronized boolean isAppVisible() {
        return startedActivities > 0;
    }

    /**
     * True while an activity of the app is in front and has the user's input.
     */
    public final synchronized boolean isForeground() {
        return resumedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        boolean foregrounded;
        synchronized (this) {
            startedActivities++;
            // On a rotation, the stop brings the count to 0 with the flag true, so no BACKGROUNDED
            // is sent. The recreated activity's start brings it back to 1, still no FOREGROUNDED,
            // and clears the flag.
            foregrounded = startedActivities == 1 && !changingConfigurations;
            changingConfigurations = false;
        }
        // Observers are notified after the synchronized block, so the helper's lock is not held
        // while they run.
        if (foregrounded) {
            notifyObservers(Message.FOREGROUNDED, activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean backgrounded;
        synchronized (this) {
            // The count never goes below zero, for example when a stop arrives for an activity
            // whose start was never counted.
            if (startedActivities > 0) {
                startedActivities--;
            }
            changingConfigurations = activity.isChangingConfigurations();
            backgrounded = startedActivities == 0 && !changingConfigurations;
        }
        if (backgrounded) {
            notifyObservers(Message.BACKGROUNDED, activity);
        }
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        resumedActivities++;
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        if (resumedActivities > 0) {
            resumedActivities--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
