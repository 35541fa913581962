/*
 * Stand-in for the Facebook Audience Network SDK (not served here): what an ad tells its
 * listener, under the names flipboard.gui.section.SectionFragment$31 implements.
 */
package com.facebook.ads;

public interface AdListener {
    /**
     * The ad was clicked.
     */
    void a(Ad ad);

    /**
     * The ad has loaded.
     */
    void a();

    /**
     * The ad could not be loaded.
     */
    void a(Ad ad, AdError error);
}
