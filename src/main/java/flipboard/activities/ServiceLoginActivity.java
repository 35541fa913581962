package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLEditText;
import flipboard.gui.FLTextWatcher;
import flipboard.model.ConfigService;
import flipboard.service.Flap$ServiceLoginXauthRequest;
import flipboard.service.FlipboardManager;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$CommonEventData;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.util.Format;

/**
 * Signs the user in to the service of the "service" extra with its user name and password
 * (xAuth). The service's account then joins the user's accounts and the screen closes with
 * RESULT_OK; a refused sign-in shows the server's message.
 */
public class ServiceLoginActivity extends FlipboardActivity {
    String serviceId;
    ConfigService service;
    FLEditText usernameField;
    FLEditText passwordField;
    FLButton loginButton;
    /** The button is enabled once both fields have text. */
    private final FLTextWatcher fieldWatcher = new FLTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            loginButton.setEnabled(usernameField.length() > 0 && passwordField.length() > 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceId = getIntent().getStringExtra("service");
        service = serviceId != null ? manager.getConfigService(serviceId) : null;
        if (service == null) {
            finish();
            return;
        }
        LinearLayout form = setFormContentView(Format.format(getString(R.string.relogin_title_format), service.getName()));
        usernameField = addFormField(form, getText(R.string.layout_login_email), InputType.TYPE_CLASS_TEXT, fieldWatcher);
        passwordField = addFormField(form, getText(R.string.layout_login_password), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, fieldWatcher);
        loginButton = addFormButton(form, R.string.log_in, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        loginButton.setEnabled(false);
    }

    final void login() {
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString();
        if (username.length() == 0 || password.length() == 0) {
            return;
        }
        showProgress(R.string.signing_in);
        FlipboardManager fm = FlipboardManager.instance;
        new Flap$ServiceLoginXauthRequest(fm, fm.user, service).login(username, password, new SignInObserver() {
            @Override
            void onSignedIn() {
                onLoggedIn();
            }

            @Override
            void onFailed(String description) {
                onLoginFailed(description);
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
        showRequestError(R.string.login_failed_service_title, description, R.string.login_failed_message);
    }

    private void logLogin(int success) {
        UsageEvent event = new UsageEvent(UsageEvent$EventAction.login, UsageEvent$EventCategory.app);
        event.set(UsageEvent$CommonEventData.target_id, serviceId);
        event.set(UsageEvent$CommonEventData.nav_from, getIntent().getStringExtra("extra_content_discovery_from_source"));
        event.set(UsageEvent$CommonEventData.success, success);
        event.submit();
    }

    @Override
    public String getUsageScreenName() {
        return "service_login";
    }
}
