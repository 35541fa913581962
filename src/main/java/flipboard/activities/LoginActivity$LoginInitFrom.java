/*
 * Two constants; name() returns them exactly as written, in lower case.
 */
package flipboard.activities;

/**
 * Where the login screen was opened from; usage events name it as nav_from.
 */
enum LoginActivity$LoginInitFrom {
    briefing, flipboard
}
