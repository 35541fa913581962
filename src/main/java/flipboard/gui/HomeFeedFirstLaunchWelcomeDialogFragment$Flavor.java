/*
 * Two values for the welcome dialog's flavor field.
 */
package flipboard.gui;

public enum HomeFeedFirstLaunchWelcomeDialogFragment$Flavor {
    PROCEED_TO_FEED,
    PROCEED_TO_TOPICS
}
