/*
 * The two ways a flip can go: to the next page or the previous one.
 */
package flipboard.gui.flipping;

public enum FlipTransitionBase$Direction {
    NEXT,
    PREVIOUS
}
