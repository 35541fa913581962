package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLEditText;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.model.UserInfo;
import flipboard.service.Account;
import flipboard.service.DialogHandler;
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
    FLProgressDialogFragment progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FLActionBar actionBar = new FLActionBar(this);
        actionBar.configure(true, true);
        root.addView(actionBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.action_bar_height)));
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding, padding, padding);
        root.addView(form, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nameField = new FLEditText(this);
        nameField.setHint("Name");
        nameField.setSingleLine(true);
        Account account = manager.user.getAccount("flipboard");
        if (account != null && account.profile != null && account.profile.name != null) {
            nameField.setText(account.profile.name);
        }
        form.addView(nameField, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bioField = new FLEditText(this);
        bioField.setHint(R.string.edu_complete_profile_body);
        form.addView(bioField, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FLButton saveButton = new FLButton(this);
        saveButton.setText(R.string.done_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        form.addView(saveButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setTitle(R.string.pref_title_edit_profile);
        setSupportActionBar(actionBar);
    }

    final void save() {
        final FlipboardManager fm = FlipboardManager.instance;
        Flap$UpdateAccountRequest request = new Flap$UpdateAccountRequest(fm, fm.user);
        String name = nameField.getText().toString().trim();
        String bio = bioField.getText().toString().trim();
        request.realName = name.length() > 0 ? name : null;
        request.description = bio.length() > 0 ? bio : null;
        request.observer = new Flap$AccountRequestObserver() {
            @Override
            public void notifySuccess(UserInfo info) {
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
                        if (isActive) {
                            String message = description != null && description.length() > 0 ? description : getString(R.string.dialog_generic_error_message);
                            DialogHandler.showAlertDialog(UpdateAccountActivity.this, getString(R.string.dialog_generic_error_title), message, true);
                        }
                    }
                });
            }
        };
        progressDialog = new FLProgressDialogFragment();
        progressDialog.setMessage(R.string.loading);
        progressDialog.show(getSupportFragmentManager(), "progress");
        request.enqueue();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
    }

    @Override
    public String getUsageScreenName() {
        return "update_account";
    }
}
