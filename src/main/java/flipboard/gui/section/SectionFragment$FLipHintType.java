/*
 * A plain enum with no fields or methods, only its three constants.
 */
package flipboard.gui.section;

/**
 * Which flip hint toast a newly opened section shows once its first pages are in.
 */
public enum SectionFragment$FLipHintType {
    none,
    flipToast,
    flipOrTapToast
}
