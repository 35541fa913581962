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
import flipboard.model.ConfigService;
import flipboard.model.UserInfo;
import flipboard.service.DialogHandler;
import flipboard.service.Flap$AccountRequestObserver;
import flipboard.service.Flap$ServiceLoginXauthRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$LoginMessage;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$CommonEventData;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.util.Format;
import flipboard.util.Observer;

/**
 * Signs the user in to the service of the "service" extra with its user name and password
 * (xAuth). The service's account then joins the user's accounts and the screen closes with
 * RESULT_OK; a refused sign-in shows the server's message.
 */
public class ServiceLoginActivity extends FlipboardActivity implements TextWatcher {
    String serviceId;
    ConfigService service;
    FLEditText usernameField;
    FLEditText passwordField;
    FLButton loginButton;
    FLProgressDialogFragment progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceId = getIntent().getStringExtra("service");
        service = serviceId != null ? manager.getConfigService(serviceId) : null;
        if (service == null) {
            finish();
            return;
        }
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
        usernameField = new FLEditText(this);
        usernameField.setHint(R.string.layout_login_email);
        usernameField.setSingleLine(true);
        usernameField.addTextChangedListener(this);
        form.addView(usernameField, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        passwordField = new FLEditText(this);
        passwordField.setHint(R.string.layout_login_password);
        passwordField.setSingleLine(true);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.addTextChangedListener(this);
        form.addView(passwordField, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loginButton = new FLButton(this);
        loginButton.setText(R.string.log_in);
        loginButton.setEnabled(false);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        form.addView(loginButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setTitle(Format.format(getString(R.string.relogin_title_format), service.getName()));
        setSupportActionBar(actionBar);
    }

    @Override
    public void afterTextChanged(Editable s) {
        loginButton.setEnabled(usernameField.length() > 0 && passwordField.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    final void login() {
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString();
        if (username.length() == 0 || password.length() == 0) {
            return;
        }
        progressDialog = new FLProgressDialogFragment();
        progressDialog.setMessage(R.string.signing_in);
        progressDialog.show(getSupportFragmentManager(), "progress");
        final FlipboardManager fm = FlipboardManager.instance;
        new Flap$ServiceLoginXauthRequest(fm, fm.user, service).login(username, password, new Flap$AccountRequestObserver() {
            @Override
            public void notifySuccess(UserInfo info) {
                fm.loginWithUserInfo(info, new Observer<FlipboardManager, FlipboardManager$LoginMessage, Object>() {
                    @Override
                    public void notify(FlipboardManager sender, FlipboardManager$LoginMessage message, Object arg) {
                        fm.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onLoggedIn();
                            }
                        });
                    }
                });
            }

            @Override
            public void notifyErrorCode(int errorCode, final String description) {
                fm.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoginFailed(description);
                    }
                });
            }
        });
    }

    final void onLoggedIn() {
        dismissProgress();
        manager.onLoginCompleted();
        logLogin(1);
        setResult(RESULT_OK, new Intent().putExtra("service", serviceId));
        finish();
    }

    final void onLoginFailed(String description) {
        dismissProgress();
        logLogin(0);
        if (isActive) {
            String message = description != null && description.length() > 0 ? description : getString(R.string.login_failed_message);
            DialogHandler.showAlertDialog(this, getString(R.string.login_failed_service_title), message, true);
        }
    }

    private void logLogin(int success) {
        UsageEvent event = new UsageEvent(UsageEvent$EventAction.login, UsageEvent$EventCategory.app);
        event.set(UsageEvent$CommonEventData.target_id, serviceId);
        event.set(UsageEvent$CommonEventData.nav_from, getIntent().getStringExtra("extra_content_discovery_from_source"));
        event.set(UsageEvent$CommonEventData.success, success);
        event.submit();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
    }

    @Override
    public String getUsageScreenName() {
        return "service_login";
    }
}
