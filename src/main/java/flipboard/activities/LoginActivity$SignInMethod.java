/*
 * Three constants; name() returns them exactly as written, in lower case.
 */
package flipboard.activities;

/**
 * How the user signed in, as reported in the sign-in exit event.
 */
enum LoginActivity$SignInMethod {
    flipboard, facebook, google
}
