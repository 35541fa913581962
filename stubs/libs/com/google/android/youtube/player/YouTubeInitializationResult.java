/*
 * Stand-in for the YouTube Android Player API (not served here): why a player could not be set
 * up, and the dialog button listener that starts the recovery. Only what
 * flipboard.activities.YouTubePlayerActivity uses.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

public enum YouTubeInitializationResult {
    /**
     * Only three reasons exist here; the real enum has more, such as SUCCESS, NETWORK_ERROR and
     * INTERNAL_ERROR.
     */
    SERVICE_MISSING, SERVICE_DISABLED, SERVICE_VERSION_UPDATE_REQUIRED;

    /**
     * Starts the recovery intent (install, enable or update the player service) when its dialog
     * button is pressed.
     */
    public static class a implements DialogInterface.OnClickListener {
        private final Activity activity;
        private final Intent recoveryIntent;

        public a(Activity activity, Intent recoveryIntent) {
            this.activity = activity;
            this.recoveryIntent = recoveryIntent;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (recoveryIntent != null) {
                try {
                    activity.startActivity(recoveryIntent);
                } catch (ActivityNotFoundException e) {
                    dialog.dismiss();
                }
            }
        }
    }
}
