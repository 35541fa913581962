/*
 * refresh picks the close or the back drawable from this value.
 */
package flipboard.gui.actionbar;

/**
 * Look of the home (up) button: a back arrow, or a close cross for screens laid over others.
 */
public enum FLActionBar$HomeButtonStyle {
    REGULAR, CLOSE
}
