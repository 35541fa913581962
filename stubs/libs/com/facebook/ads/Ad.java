/*
 * Stand-in for the Facebook Audience Network SDK (not served here): an ad that can be loaded.
 * Only what flipboard.gui.section.SectionFragment and SectionFragment$31 use.
 */
package com.facebook.ads;

public interface Ad {
}
