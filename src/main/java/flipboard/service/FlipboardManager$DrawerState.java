/*
 * Carries one mutable flag; FlipboardManager keeps a single instance, and getDrawerState hands out
 * that same object.
 */
package flipboard.service;

/**
 * Whether the content drawer was left open, so it opens again with its saved state.
 */
public class FlipboardManager$DrawerState {
    public boolean opened;
}
