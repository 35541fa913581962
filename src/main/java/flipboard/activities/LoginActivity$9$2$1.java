/*
 * Get-help button on the email-login failure alert. It turns the configured help path into a full
 * URL through the manager and opens it from the activity.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.util.AndroidUtil;

class LoginActivity$9$2$1 implements DialogInterface.OnClickListener {
    final String helpUrl;
    final LoginActivity$9$2 parent;

    LoginActivity$9$2$1(LoginActivity$9$2 parent, String helpUrl) {
        this.parent = parent;
        this.helpUrl = helpUrl;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AndroidUtil.openUrl(parent.observer.activity, parent.manager.getFullUrl(helpUrl));
    }
}
