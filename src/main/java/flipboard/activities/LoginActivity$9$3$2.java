/*
 * Get-help button of the switch-account alert. It opens the full help URL through
 * AndroidUtil.viewUrl with a null third argument.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.util.AndroidUtil;

class LoginActivity$9$3$2 implements DialogInterface.OnClickListener {
    final String helpUrl;
    final LoginActivity$9$3 parent;

    LoginActivity$9$3$2(LoginActivity$9$3 parent, String helpUrl) {
        this.parent = parent;
        this.helpUrl = helpUrl;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AndroidUtil.viewUrl(parent.observer.activity, parent.manager.getFullUrl(helpUrl), null);
    }
}
