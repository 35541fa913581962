/*
 * Stand-in for the Facebook Audience Network SDK (not served here): why an ad did not load, as
 * code g and message h, the fields flipboard.gui.section.SectionFragment$31 reads.
 */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    public final int g;
    public final String h;

    public AdError(int code, String message) {
        g = code;
        h = message;
    }
}
