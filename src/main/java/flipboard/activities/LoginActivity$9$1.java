/*
 * Main-thread success step for email login. It tells the manager that the login is complete and
 * logs a successful exit. Then it either returns the account's name and profile image to a
 * briefing caller, or restarts the launch screen, which opens on page 1 in tablet mode. The
 * progress dialog's dismissal is posted after finish, so it runs in a later turn of the main
 * thread.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;

import flipboard.app.FlipboardApplication;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;

class LoginActivity$9$1 implements Runnable {
    final FlipboardManager manager;
    final LoginActivity$9 observer;

    LoginActivity$9$1(LoginActivity$9 observer, FlipboardManager manager) {
        this.observer = observer;
        this.manager = manager;
    }

    @Override
    public void run() {
        Intent newIntent = null;
        manager.onLoginCompleted();
        observer.activity.setResult(Activity.RESULT_OK);
        LoginActivity.logSignInExit(1, LoginActivity$SignInMethod.flipboard, observer.activity.usageCategory, observer.activity.initFrom);
        // Set before finish so that onPause does not log a second, failed exit.
        observer.activity.signingIn = true;
        if (observer.activity.initFrom == LoginActivity$LoginInitFrom.briefing) {
            Account account = FlipboardManager.instance.user.getAccount("flipboard");
            String name = account.getName();
            String profileImage = account.profile != null ? account.profile.getProfileImage() : null;
            Intent intent = new Intent();
            intent.putExtra("name", name);
            intent.putExtra("profile", profileImage);
            // Replaces the bare RESULT_OK set above with a result that carries the extras.
            observer.activity.setResult(Activity.RESULT_OK, intent);
        } else {
            newIntent = LaunchActivity.getLaunchIntent(observer.activity);
            if (FlipboardApplication.instance.tabletMode) {
                newIntent.putExtra("page", 1);
            }
        }
        observer.activity.finish();
        // The dialog dismissed is the progressDialog held at this moment: the one created by
        // loginWithEmail, which a switch-account retry reshows.
        observer.activity.flipboardManager.postToMainThread(new LoginActivity$13(observer.activity, observer.activity.progressDialog));
        if (newIntent != null) {
            // CLEAR_TOP reuses a launch screen already in the task and closes the activities above
            // it, instead of stacking another copy.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            observer.activity.startActivity(newIntent);
            return;
        }
    }
}
