/*
 * Main-thread step that runs after the account login for a token sign-in completes; it sets
 * RESULT_OK and then chooses how the activity exits. Briefing launches finish at once. A user
 * without a table of contents gets one started through buildTableOfContents, and the activity
 * stays open. Otherwise the launch screen is restarted with CLEAR_TOP before finishing. On every
 * path that finishes, signingIn is set first so that the pause caused by finish does not make
 * onPause log a second, failed exit event.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;

class LoginActivity$12$1$1 implements Runnable {
    final LoginActivity$12$1 completionObserver;

    LoginActivity$12$1$1(LoginActivity$12$1 completionObserver) {
        this.completionObserver = completionObserver;
    }

    @Override
    public void run() {
        // A null activity makes the task do nothing at all.
        if (completionObserver.resultObserver.activity != null) {
            completionObserver.resultObserver.activity.setResult(Activity.RESULT_OK);
            // A user whose info reports no table of contents is treated as signing in for the
            // first time.
            boolean isFirstLogin = !completionObserver.userInfo.hasToc;
            if (completionObserver.resultObserver.activity.initFrom == LoginActivity$LoginInitFrom.briefing) {
                completionObserver.resultObserver.activity.flipboardManager.onLoginCompleted();
                LoginActivity.logSignInExit(1, LoginActivity$SignInMethod.google, completionObserver.resultObserver.activity.usageCategory, completionObserver.resultObserver.activity.initFrom);
                completionObserver.resultObserver.activity.signingIn = true;
                completionObserver.resultObserver.activity.finish();
                return;
            }
            if (isFirstLogin) {
                // This path logs no exit, does not call onLoginCompleted and does not finish the
                // activity.
                LoginActivity.buildTableOfContents(completionObserver.resultObserver.activity);
                return;
            } else {
                completionObserver.resultObserver.activity.flipboardManager.onLoginCompleted();
                Intent intent = LaunchActivity.getLaunchIntent(completionObserver.resultObserver.activity);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                completionObserver.resultObserver.activity.startActivity(intent);
                LoginActivity.logSignInExit(1, LoginActivity$SignInMethod.google, completionObserver.resultObserver.activity.usageCategory, completionObserver.resultObserver.activity.initFrom);
                completionObserver.resultObserver.activity.signingIn = true;
                completionObserver.resultObserver.activity.finish();
                return;
            }
        }
    }
}
