/*
 * Usage event values telling whether the user was existing or new.
 */
package flipboard.usage;

public enum UsageEvent$MethodEventData {
    existing_user, new_user
}
