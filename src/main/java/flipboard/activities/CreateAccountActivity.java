package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLEditText;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.model.UserInfo;
import flipboard.service.DialogHandler;
import flipboard.service.Flap$AccountRequestObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$LoginMessage;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$CommonEventData;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.util.Observer;

/**
 * Creates a Flipboard account from a name, an email and a password; the button stays disabled
 * while a field is empty. The new account becomes the signed-in user and the screen closes with
 * RESULT_OK, handing back the "extra_invite" it was given. "Already have an account" closes it
 * with result 101 for the caller to open the login, or opens the login itself.
 */
public class CreateAccountActivity extends FlipboardActivity implements TextWatcher {
    static final int RESULT_SIGN_IN_INSTEAD = 101;

    FLEditText nameField;
    FLEditText emailField;
    FLEditText passwordField;
    FLButton createButton;
    FLProgressDialogFragment progressDialog;
    UsageEvent$EventCategory usageCategory;
    boolean succeeded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        usageCategory = getIntent().getBooleanExtra("in_first_launch", false) ? UsageEvent$EventCategory.firstlaunch : UsageEvent$EventCategory.app;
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
        nameField = addField(form, "Name", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        emailField = addField(form, "Email", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordField = addField(form, getString(R.string.layout_login_password), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        createButton = new FLButton(this);
        createButton.setText(R.string.layout_create_account);
        createButton.setEnabled(false);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAccount();
            }
        });
        form.addView(createButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FLButton signInButton = new FLButton(this);
        signInButton.setText(R.string.layout_have_account);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInInstead();
            }
        });
        form.addView(signInButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setTitle(R.string.layout_create_account);
        setSupportActionBar(actionBar);

        UsageEvent event = new UsageEvent(UsageEvent$EventAction.enter_signup, usageCategory);
        event.submit();
    }

    private FLEditText addField(LinearLayout form, String hint, int inputType) {
        FLEditText field = new FLEditText(this);
        field.setHint(hint);
        field.setSingleLine(true);
        field.setInputType(inputType);
        field.addTextChangedListener(this);
        form.addView(field, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return field;
    }

    @Override
    public void afterTextChanged(Editable s) {
        createButton.setEnabled(nameField.length() > 0 && emailField.length() > 0 && passwordField.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Sends the form to the server; a form with an empty field is not sent.
     */
    final void createAccount() {
        final String name = nameField.getText().toString().trim();
        final String email = emailField.getText().toString().trim();
        final String password = passwordField.getText().toString();
        if (name.length() == 0 || email.length() == 0 || password.length() == 0) {
            return;
        }
        progressDialog = new FLProgressDialogFragment();
        progressDialog.setMessage(R.string.signing_in);
        progressDialog.show(getSupportFragmentManager(), "progress");
        final FlipboardManager manager = FlipboardManager.instance;
        String source = usageCategory == UsageEvent$EventCategory.firstlaunch ? "firstlaunch" : null;
        manager.createAccount(manager.user, email, password, name, null, null, source, new Flap$AccountRequestObserver() {
            @Override
            public void notifySuccess(UserInfo info) {
                manager.loginWithUserInfo(info, new Observer<FlipboardManager, FlipboardManager$LoginMessage, Object>() {
                    @Override
                    public void notify(FlipboardManager sender, FlipboardManager$LoginMessage message, Object arg) {
                        manager.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onAccountCreated();
                            }
                        });
                    }
                });
            }

            @Override
            public void notifyErrorCode(int errorCode, final String description) {
                manager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onCreateFailed(description);
                    }
                });
            }
        });
    }

    final void onAccountCreated() {
        dismissProgress();
        succeeded = true;
        FlipboardManager.instance.onLoginCompleted();
        Intent data = new Intent();
        String invite = getIntent().getStringExtra("extra_invite");
        if (invite != null) {
            data.putExtra("extra_invite", invite);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    final void onCreateFailed(String description) {
        dismissProgress();
        if (isActive) {
            String message = description != null && description.length() > 0 ? description : getString(R.string.dialog_generic_error_message);
            DialogHandler.showAlertDialog(this, getString(R.string.dialog_generic_error_title), message, true);
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
    }

    final void signInInstead() {
        if (getCallingActivity() != null) {
            setResult(RESULT_CANCELED, new Intent().putExtra("result", RESULT_SIGN_IN_INSTEAD));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }

    @Override
    public void finish() {
        UsageEvent event = new UsageEvent(UsageEvent$EventAction.exit_signup, usageCategory);
        event.set(UsageEvent$CommonEventData.success, succeeded ? 1 : 0);
        event.submit();
        super.finish();
    }

    @Override
    public String getUsageScreenName() {
        return "create_account";
    }
}
