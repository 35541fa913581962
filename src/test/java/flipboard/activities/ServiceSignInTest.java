/*
 * Covers sign-in through service tokens in LoginActivity and through a service's username and
 * password in ServiceLoginActivity. waitUntilFinishing waits for the activity to finish, then
 * checks that it handed off to LaunchActivity, the sign of a completed sign-in.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;

import flipboard.app.AppTestBase;
import flipboard.util.GooglePlusSignInClient;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceSignInTest extends AppTestBase {
    private void waitUntilFinishing(final Activity activity) {
        waitFor("sign-in", new Condition() {
            public boolean holds() {
                return activity.isFinishing();
            }
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void serviceTokensSignIn() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no token set, the client's sign-in is refused: an alert shows and the user stays
        // anonymous.
        GooglePlusSignInClient.setStandInToken(null);
        activity.googlePlusClient = new GooglePlusSignInClient(activity, 1, activity);
        activity.googlePlusClient.signIn();
        waitFor("refusal", new Condition() {
            public boolean holds() {
                return shownAlert() != null;
            }
        });
        assertTrue(manager().user.isAnonymous());

        // a Samsung token no account has yet: a new account, its table of contents built
        activity.onActivityResult(200, Activity.RESULT_OK, new Intent().putExtra("access_token", "samsung-token-new"));
        waitUntilFinishing(activity);
        assertTrue(manager().user.isSignedIn());
        assertTrue(manager().user.getAccount("samsung") != null);
        assertTrue(manager().user.sections.size() > 1);

        // A fresh LoginActivity for each sign-in, since the previous one has finished.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.googlePlusClient = new GooglePlusSignInClient(activity, 1, activity);

        GooglePlusSignInClient.setStandInToken("gp-token-ada");
        activity.googlePlusClient.signIn();
        waitUntilFinishing(activity);
        // The token belongs to existing user 1001, so signing in switches to that account.
        assertEquals("1001", manager().user.uid);

        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        FacebookAuthenticateFragment.setAccessToken("fb-token-ben");
        activity.findViewById(flipboard.app.R.id.facebook_login_button).performClick();
        waitUntilFinishing(activity);
        assertEquals("1002", manager().user.uid);
        // Cleared so the token does not carry over into later tests.
        FacebookAuthenticateFragment.setAccessToken(null);

    }

    @Test
    public void aServiceSignsInWithItsUserNameAndPassword() {
        // The user is signed in first, so the service account is added to that user.
        signIn("ada@reader.example", "ada-reads-42");
        final ServiceLoginActivity activity = Robolectric.buildActivity(ServiceLoginActivity.class,
                new Intent(app(), ServiceLoginActivity.class).putExtra("service", "twitter")).setup().get();
        activity.usernameField.setText("ada");
        activity.passwordField.setText("ada-tweets");
        activity.loginButton.performClick();
        waitFor("sign-in", new Condition() {
            public boolean holds() {
                return activity.isFinishing();
            }
        });
        // Success returns RESULT_OK to the caller as well as finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(manager().user.getAccount("twitter") != null);
    }
}
