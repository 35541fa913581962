/*
 * Confirm button of the switch-account alert. It resends the same email login with the third
 * argument true, stores the new request where the progress dialog's cancel listener looks for it,
 * and shows the progress dialog again.
 */
package flipboard.activities;

import android.content.DialogInterface;

class LoginActivity$9$3$1 implements DialogInterface.OnClickListener {
    final LoginActivity$9$3 parent;

    LoginActivity$9$3$1(LoginActivity$9$3 parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        parent.observer.requestReference.set(parent.manager.login(parent.observer.email, parent.observer.password, true, parent.observer.activity.loginObserver));
        parent.observer.activity.progressDialog.show(parent.observer.activity.getSupportFragmentManager(), "progress");
    }
}
