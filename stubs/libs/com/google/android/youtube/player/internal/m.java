/*
 * Stand-in for the YouTube Android Player API (not served here): the texts of the dialogs shown
 * when the player service is missing (b, c, d), disabled (e, f, g) or outdated (h, i, j), each as
 * title, message and button, under the names flipboard.activities.YouTubePlayerActivity reads.
 */
package com.google.android.youtube.player.internal;

import android.content.Context;

public class m {
    public final String b;
    public final String c;
    public final String d;
    public final String e;
    public final String f;
    public final String g;
    public final String h;
    public final String i;
    public final String j;

    public m(Context context) {
        b = "Get YouTube";
        c = "This app needs the YouTube app to play videos. Install it to continue.";
        d = "Get YouTube";
        e = "Enable YouTube";
        f = "This app needs the YouTube app to play videos, and it is disabled. Enable it to continue.";
        g = "Enable YouTube";
        h = "Update YouTube";
        i = "This app needs a newer version of the YouTube app to play videos. Update it to continue.";
        j = "Update YouTube";
    }
}
