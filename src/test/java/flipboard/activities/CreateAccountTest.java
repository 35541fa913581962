/*
 * Creates an account through the sign-up screen. An email already on the test server must be
 * refused. A fresh email must then sign in and exist on the server with the entered name and
 * email.
 */
package flipboard.activities;

import android.app.Activity;

import flipboard.app.AppTestBase;
import flipboard.app.R;
import flipboard.service.Account;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateAccountTest extends AppTestBase {
    @Test
    public void createdAccountIsSignedInAndATakenEmailIsRefused() {
        final CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        activity.emailField.setText("ada@reader.example");
        activity.passwordField.setText("cora-writes-3");
        // The create button stays disabled until name, email and password are all filled.
        assertFalse(activity.createButton.isEnabled());
        activity.nameField.setText("Cora Writer");
        assertTrue(activity.createButton.isEnabled());

        // The email already belongs to an existing server user, so the server refuses and an error
        // alert appears.
        activity.createButton.performClick();
        waitFor("refusal", new Condition() {
            public boolean holds() {
                return shownAlert() != null;
            }
        });
        assertEquals(activity.getString(R.string.dialog_generic_error_title), shadowOf(shownAlert()).getTitle().toString());
        // The refusal leaves nobody signed in.
        assertFalse(manager().user.isSignedIn());

        // Only the email changes; name and password are kept from the first attempt.
        activity.emailField.setText("cora@reader.example");
        activity.createButton.performClick();
        waitFor("account", new Condition() {
            public boolean holds() {
                return activity.isFinishing();
            }
        });
        // Success finishes the activity with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(manager().user.isSignedIn());
        Account account = manager().user.getAccount("flipboard");
        assertEquals("Cora Writer", account.getName());
        // The server now holds a user under the new uid with the entered email.
        assertNotNull(server().state().user(manager().user.uid));
        assertEquals("cora@reader.example", server().state().user(manager().user.uid).email);
    }
}
