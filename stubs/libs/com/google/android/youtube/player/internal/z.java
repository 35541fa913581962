/*
 * Stand-in for the YouTube Android Player API (not served here): the recovery intents for a
 * missing, outdated or disabled player service, under the names
 * flipboard.activities.YouTubePlayerActivity calls.
 */
package com.google.android.youtube.player.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class z {
    private static final String SERVICE_PACKAGE = "com.google.android.youtube";

    /**
     * Package of the app that provides the player service.
     */
    public static String a(Context context) {
        return SERVICE_PACKAGE;
    }

    /**
     * Opens the app's settings page, where a disabled app is enabled again.
     */
    public static Intent a(String packageName) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
    }

    /**
     * Opens the app's store page, to install or update it.
     */
    public static Intent b(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }
}
