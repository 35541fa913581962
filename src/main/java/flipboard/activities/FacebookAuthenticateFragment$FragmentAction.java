/*
 * Names the purpose of a Facebook sign-in; LOGIN_TO_FLIPBOARD is its only value.
 */
package flipboard.activities;

/**
 * What a Facebook sign-in is for.
 */
public enum FacebookAuthenticateFragment$FragmentAction {
    LOGIN_TO_FLIPBOARD
}
