/*
 * A sign-up form. Text watchers enable the create button only when all three fields have text.
 * createAccount sends the form and shows progress; the observer then calls onAccountCreated or
 * onCreateFailed. Every way of closing passes through finish, which reports exit_signup with
 * succeeded. This pairs it with the enter_signup sent in onCreate.
 */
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
import flipboard.service.FlipboardManager;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$CommonEventData;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$EventCategory;

/**
 * Creates a Flipboard account from a name, an email and a password; the button stays disabled
 * while a field is empty. The new account becomes the signed-in user and the screen closes with
 * RESULT_OK, handing back the "extra_invite" it was given. "Already have an account" closes it
 * with result 101 for the caller to open the login, or opens the login itself.
 */
public class CreateAccountActivity extends FlipboardActivity {
    /**
     * Returned in the "result" extra along with RESULT_CANCELED, not as the result code itself.
     */
    static final int RESULT_SIGN_IN_INSTEAD = 101;

    FLEditText nameField;
    FLEditText emailField;
    FLEditText passwordField;
    FLButton createButton;
    /**
     * Usage events are filed under firstlaunch when the screen opened during first launch, and
     * under app otherwise.
     */
    UsageEvent$EventCategory usageCategory;
    /**
     * Set only by onAccountCreated. finish reads it to report success as 1 or 0.
     */
    boolean succeeded;
    /** The button is enabled once every field has text. */
    private final FLTextWatcher fieldWatcher = new FLTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Uses the raw lengths, so a field holding only spaces enables the button.
            // createAccount then checks the trimmed name and email.
            createButton.setEnabled(nameField.length() > 0 && emailField.length() > 0 && passwordField.length() > 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        usageCategory = getIntent().getBooleanExtra("in_first_launch", false) ? UsageEvent$EventCategory.firstlaunch : UsageEvent$EventCategory.app;
        LinearLayout form = setFormContentView(getText(R.string.layout_create_account));
        nameField = addFormField(form, "Name", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME, fieldWatcher);
        emailField = addFormField(form, "Email", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, fieldWatcher);
        passwordField = addFormField(form, getString(R.string.layout_login_password), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, fieldWatcher);
        createButton = addFormButton(form, R.string.layout_create_account, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAccount();
            }
        });
        // All fields start empty, so the button starts disabled until the watcher turns it on.
        createButton.setEnabled(false);
        addFormButton(form, R.string.layout_have_account, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInInstead();
            }
        });

        UsageEvent event = new UsageEvent(UsageEvent$EventAction.enter_signup, usageCategory);
        event.submit();
    }

    /**
     * Sends the form to the server; a form with an empty field is not sent.
     */
    final void createAccount() {
        final String name = nameField.getText().toString().trim();
        final String email = emailField.getText().toString().trim();
        // The password is not trimmed, so any spaces in it are part of it.
        final String password = passwordField.getText().toString();
        if (name.length() == 0 || email.length() == 0 || password.length() == 0) {
            return;
        }
        showProgress(R.string.signing_in);
        FlipboardManager manager = FlipboardManager.instance;
        // Marks the request as coming from first launch; it is null otherwise.
        String source = usageCategory == UsageEvent$EventCategory.firstlaunch ? "firstlaunch" : null;
        manager.createAccount(manager.user, email, password, name, null, null, source, new SignInObserver() {
            @Override
            void onSignedIn() {
                onAccountCreated();
            }

            @Override
            void onFailed(String description) {
                onCreateFailed(description);
            }
        });
    }

    /**
     * succeeded must be set before finish runs, or the exit event would report 0 for a created
     * account.
     */
    final void onAccountCreated() {
        dismissProgress();
        succeeded = true;
        FlipboardManager.instance.onLoginCompleted();
        Intent data = new Intent();
        String invite = getIntent().getStringExtra("extra_invite");
        // The invite is passed back only when the caller supplied one.
        if (invite != null) {
            data.putExtra("extra_invite", invite);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    final void onCreateFailed(String description) {
        dismissProgress();
        // Shows the server's description, or the generic message when there is none.
        showRequestError(R.string.dialog_generic_error_title, description, R.string.dialog_generic_error_message);
    }

    final void signInInstead() {
        // getCallingActivity is non-null only when this screen was started for a result. That
        // caller opens the login itself; otherwise this screen opens it.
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
