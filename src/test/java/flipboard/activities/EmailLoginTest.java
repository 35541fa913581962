/*
 * Signs in by email against the test server. A wrong password is refused with an alert. A right
 * one signs in and starts the launch activity. When another account is already signed in,
 * switching needs confirmation.
 */
package flipboard.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import flipboard.app.AppTestBase;
import flipboard.service.FlipboardManager$LoginMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EmailLoginTest extends AppTestBase {
    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Returns null when the activity finished, meaning signed in, and otherwise the alert that
     * ended the wait. The button must be enabled before it is pressed.
     */
    private AlertDialog submit(LoginActivity activity, String email, String password) {
        activity.emailField.setText(email);
        activity.passwordField.setText(password);
        assertTrue(activity.loginButton.isEnabled());
        activity.loginButton.performClick();
        final LoginActivity a = activity;
        waitFor("login answer", new Condition() {
            public boolean holds() {
                return shownAlert() != null || a.isFinishing();
            }
        });
        return a.isFinishing() ? null : shownAlert();
    }

    @Test
    public void rightPasswordSignsInAndWrongOneIsRefused() {
        LoginActivity activity = open();
        activity.emailField.setText("ada@reader.example");
        // An email without a password leaves the login button disabled.
        assertFalse(activity.loginButton.isEnabled());

        AlertDialog alert = submit(activity, "ada@reader.example", "not-her-password");
        assertNotNull(alert);
        assertEquals(activity.getString(flipboard.app.R.string.login_failed_title), shadowOf(alert).getTitle().toString());
        assertFalse(manager().user.isSignedIn());
        // Dismissed before the next attempt with the right password.
        alert.dismiss();

        // The right password finishes the activity, so submit returns null; the user gets uid
        // 1001.
        assertEquals(null, submit(activity, "ada@reader.example", "ada-reads-42"));
        assertEquals("1001", manager().user.uid);
        assertTrue(manager().user.isSignedIn());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A successful sign-in continues to the launch activity.
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void otherAccountSignedInAsksBeforeSwitching() {
        assertEquals(FlipboardManager$LoginMessage.SUCCEEDED, signIn("ben@reader.example", "ben-flips-7"));
        // The signed-in user is given a section before another account signs in on this device.
        manager().user.addSection(new flipboard.service.Section("flipboard/topic%2Ftravel", "Travel", "flipboard", null, false), null);
        LoginActivity activity = open();
        AlertDialog confirm = submit(activity, "ada@reader.example", "ada-reads-42");
        assertEquals(activity.getString(flipboard.app.R.string.login_switch_account_title), shadowOf(confirm).getTitle().toString());
        // Until confirmation, the previous user (uid 1002) is still signed in.
        assertEquals("1002", manager().user.uid);
        // Confirming the switch signs in the other account and finishes the activity.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final LoginActivity a = activity;
        waitFor("switched", new Condition() {
            public boolean holds() {
                return a.isFinishing();
            }
        });
        assertEquals("1001", manager().user.uid);
    }
}
