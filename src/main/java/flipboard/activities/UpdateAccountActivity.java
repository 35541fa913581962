/*
 * Builds a two-field form, name and bio, and on Done sends both as one account update request
 * through the manager. onCreate fills the name in from the "flipboard" account's profile when
 * there is one; the bio always starts empty. save shows a progress dialog and then enqueues the
 * request. The observer's success or error callback moves to the UI thread to dismiss that dialog,
 * and then either closes the screen or shows the error.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLEditText;
import flipboard.model.UserInfo;
import flipboard.service.Account;
import flipboard.service.Flap$AccountRequestObserver;
import flipboard.service.Flap$UpdateAccountRequest;
import flipboard.service.FlipboardManager;

/**
 * Edits the Flipboard profile: the name and a short bio. The saved profile is taken into the
 * user's accounts and the screen closes with RESULT_OK; a refused change shows the server's
 * message.
 */
public class UpdateAccountActivity extends FlipboardActivity {
    FLEditText nameField;
    FLEditText bioField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = setFormContentView(getText(R.string.pref_title_edit_profile));
        nameField = new FLEditText(this);
        nameField.setHint("Name");
        nameField.setSingleLine(true);
        // The account, its profile or its name may be missing; the field then stays empty and
        // shows its hint.
        Account account = manager.user.getAccount("flipboard");
        if (account != null && account.profile != null && account.profile.name != null) {
            nameField.setText(account.profile.name);
        }
        addToForm(form, nameField);
        bioField = addToForm(form, new FLEditText(this));
        bioField.setHint(R.string.edu_complete_profile_body);
        addFormButton(form, R.string.done_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    final void save() {
        final FlipboardManager fm = FlipboardManager.instance;
        Flap$UpdateAccountRequest request = new Flap$UpdateAccountRequest(fm, fm.user);
        // Blanks are trimmed away. A field holding only spaces becomes "" and is sent as null
        // rather than as an empty string.
        String name = nameField.getText().toString().trim();
        String bio = bioField.getText().toString().trim();
        request.realName = name.length() > 0 ? name : null;
        request.description = bio.length() > 0 ? bio : null;
        request.observer = new Flap$AccountRequestObserver() {
            @Override
            public void notifySuccess(UserInfo info) {
                // The returned user info is applied before the UI-thread runnable is even posted,
                // so the accounts are already updated when the screen finishes.
                fm.loginWithUserInfo(info, null);
                fm.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }

            @Override
            public void notifyErrorCode(int errorCode, final String description) {
                fm.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        showRequestError(R.string.dialog_generic_error_title, description, R.string.dialog_generic_error_message);
                    }
                });
            }
        };
        // The dialog goes up before enqueue, so whichever callback arrives has a dialog to
        // dismiss.
        showProgress(R.string.loading);
        request.enqueue();
    }

    @Override
    public String getUsageScreenName() {
        return "update_account";
    }
}
