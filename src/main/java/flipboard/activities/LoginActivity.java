/*
 * Sign-in screen offering email and password login plus token sign-in through Google+, Facebook
 * and, for briefing launches, an account app. onCreate reads the launch extras into usageCategory
 * and initFrom, wires each button to one of the numbered listener classes, and adds a
 * FacebookAuthenticateFragment only when there is no saved state. The signingIn flag is shared by
 * all paths: while it is true, onResume and onPause skip their enter and exit usage events, and
 * successful paths set it before finishing so that no failed exit is logged. Results from external
 * sign-in screens return through onActivityResult, and every token login goes through
 * loginWithToken.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.ConfigService;
import flipboard.model.ConfigSetting;
import flipboard.service.DialogHandler;
import flipboard.service.Flap;
import flipboard.service.Flap$LoginOrCreateRequestWithServiceWithTokenRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$LoginMessage;
import flipboard.util.SamsungHelper;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$CommonEventData;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.GooglePlusSignInClient;
import flipboard.util.GooglePlusSignInClient$GooglePlusSignInListener;
import flipboard.util.Log;
import flipboard.util.Observer;
import flipboard.util.TOCBuilder;
import flipboard.util.TOCBuilder$TOCBuilderObserver;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Activity used to log a user in with a Flipboard account.
 */
public class LoginActivity extends FlipboardActivity implements GooglePlusSignInClient$GooglePlusSignInListener {
    // request codes handled in onActivityResult
    private static final int REQUEST_CODE_GOOGLE_PLUS = 9000;
    /**
     * On RESULT_OK the Google+ token is fetched on a background thread; on RESULT_CANCELED
     * googlePlusCancelled is set.
     */
    private static final int REQUEST_CODE_RESOLVE_ERR_FROM_GOOGLE_PLUS = 7737;
    /**
     * RESULT_OK logs a successful Facebook exit and restarts the launch screen; any other result
     * sets facebookCancelled.
     */
    private static final int REQUEST_CODE_FACEBOOK = 7738;
    /**
     * Result of the account-app screen. Its is_agree_to_disclaimer extra decides whether an access
     * token is requested next.
     */
    private static final int REQUEST_CODE_SAMSUNG_ACCOUNT = 100;
    /**
     * Result whose access_token and api_server_url extras are passed to loginWithToken.
     */
    private static final int REQUEST_CODE_SAMSUNG_ACCESS_TOKEN = 200;

    Log log = Log.getLog("login");

    /**
     * Set by loginWithEmail and kept on the activity so that switch-account retries pass the same
     * observer again.
     */
    Observer<FlipboardManager, FlipboardManager$LoginMessage, Object> loginObserver;

    TOCBuilder$TOCBuilderObserver tocObserver;

    TextView emailField;
    TextView passwordField;
    Button loginButton;
    /**
     * Cleared by failure and cancel paths so that later pauses log an exit again.
     */
    boolean signingIn;
    FacebookAuthenticateFragment facebookFragment;
    /**
     * Set when the Facebook result is not OK; onResume clears it together with signingIn.
     */
    private boolean facebookCancelled;
    /**
     * Set by a canceled Google+ screen; onResume then closes the connecting dialog and clears it
     * and signingIn.
     */
    private boolean googlePlusCancelled = false;
    /**
     * Shared by the email and token logins; each LoginActivity$13 dismisses whichever instance it
     * captured.
     */
    FLProgressDialogFragment progressDialog;
    UsageEvent$EventCategory usageCategory = UsageEvent$EventCategory.app;
    /**
     * Set in onCreate to briefing when the intent carries extra_initialized_from_briefing, and to
     * flipboard otherwise.
     */
    LoginActivity$LoginInitFrom initFrom;

    GooglePlusSignInClient googlePlusClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is already finishing, no layout or listener is set up.
        if (isFinishing()) {
            return;
        }

        Intent intent = getIntent();
        boolean isFirstLaunch = intent.getBooleanExtra("in_first_launch", false);
        // A missing in_first_launch extra counts as false, which gives the app category.
        usageCategory = isFirstLaunch ? UsageEvent$EventCategory.firstlaunch : UsageEvent$EventCategory.app;
        if (intent.getBooleanExtra("extra_initialized_from_briefing", false)) {
            initFrom = LoginActivity$LoginInitFrom.briefing;
        } else {
            initFrom = LoginActivity$LoginInitFrom.flipboard;
        }

        setContentView(R.layout.login_activity);

        /* Set screen title, if specified */
        String screenTitle = intent.getStringExtra("extra_flipboard_login_screen_title");
        if (screenTitle != null) {
            getFLActionBar().setTitle(screenTitle);
        }

        // The Facebook button is hidden for briefing launches or whenever social sign-in is hidden
        // globally.
        if (FlipboardManager.hideSocialSignIn || initFrom == LoginActivity$LoginInitFrom.briefing) {
            findViewById(R.id.facebook_login_button).setVisibility(View.GONE);
        }
        // The account-app button appears only for briefing launches, and only when the helper
        // reports support and the account package is installed.
        if (initFrom == LoginActivity$LoginInitFrom.briefing && SamsungHelper.isSupported && AndroidUtil.isPackageInstalled("com.osp.app.signin")) {
            Button samsungLoginButton = (Button) findViewById(R.id.samsung_login_button);
            // The three leading spaces give the image span characters to cover. The span runs from
            // index 0 to 1, so only the first space is drawn as the icon and the other two
            // separate it from the text.
            SpannableString spanString = new SpannableString("   " + getString(R.string.google_plus_sign_in));
            ImageSpan imageSpan = new ImageSpan(getApplicationContext(), R.drawable.btn_samsung_normal, ImageSpan.ALIGN_BOTTOM);
            spanString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            samsungLoginButton.setText(spanString);
            samsungLoginButton.setVisibility(View.VISIBLE);
            samsungLoginButton.setOnClickListener(new LoginActivity$1(this));
        }

        loginButton = (Button) findViewById(R.id.login_button);

        // A single watcher serves both fields, because the button's state depends on both of them.
        LoginActivity$2 watcher = new LoginActivity$2(this, this);
        emailField = (TextView) findViewById(R.id.login_email);
        emailField.addTextChangedListener(watcher);
        passwordField = (TextView) findViewById(R.id.login_password);
        passwordField.addTextChangedListener(watcher);

        // Only the password field submits from the keyboard.
        passwordField.setOnEditorActionListener(new LoginActivity$3(this));

        // Disabled until the watcher sees text in both fields, because the watcher runs only after
        // an edit.
        loginButton.setEnabled(false);
        ConfigSetting configSetting = flipboardManager.getConfigSetting();
        // The forgot-password link is filled only when the config has a help URL, and it is built
        // from that URL expanded by getFullUrl.
        if (configSetting.AccountHelpURLString != null) {
            AndroidUtil.setHtmlText((TextView) findViewById(R.id.login_forgot_password_url), Format.format("<a href=%s>%s</a>",
                    flipboardManager.getFullUrl(configSetting.AccountHelpURLString), getResources().getString(R.string.login_forgot_password_link)));
        }

        loginButton.setOnClickListener(new LoginActivity$4(this));

        // google-play
        final FLButton googlePlusButton = (FLButton) findViewById(R.id.google_plus_sign_in_button);
        googlePlusButton.setEnabled(true);
        String appTitle = getString(R.string.app_google);
        String actionText = Format.format(getString(R.string.via_service_text), appTitle);
        SpannableString spanString = new SpannableString("   " + actionText);
        ImageSpan imageSpan = new ImageSpan(getApplicationContext(), R.drawable.btn_google_plus_iconic, ImageSpan.ALIGN_BOTTOM);
        spanString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        googlePlusButton.setText(spanString);
        // Hidden here when social sign-in is hidden globally, and hidden again below when Play
        // services are unavailable.
        if (FlipboardManager.hideSocialSignIn) {
            googlePlusButton.setVisibility(View.GONE);
        }

        final FLButton facebookButton = (FLButton) findViewById(R.id.facebook_login_button);
        ConfigService facebook = flipboardManager.getConfigService("facebook");
        // Falls back to the literal "facebook" when the config has no such service or no display
        // name for it.
        String socialNetworkingAppTitle = "facebook";
        if (facebook != null && facebook.displayName() != null) {
            socialNetworkingAppTitle = facebook.displayName();
        }
        actionText = Format.format(getString(R.string.via_service_text), socialNetworkingAppTitle);
        spanString = new SpannableString("   " + actionText);
        imageSpan = new ImageSpan(getApplicationContext(), R.drawable.btn_facebook_normal, ImageSpan.ALIGN_BOTTOM);
        spanString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        facebookButton.setText(spanString);
        // The separator is removed only when both social buttons are already gone at this step.
        if (facebookButton.getVisibility() == View.GONE && googlePlusButton.getVisibility() == View.GONE) {
            findViewById(R.id.separator_flipboard_login).setVisibility(View.GONE);
        }


        // Without Play services, the Google+ button gets no click listener and is hidden.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS) {
            googlePlusButton.setOnClickListener(new LoginActivity$5(this));
        } else {
            googlePlusButton.setVisibility(View.GONE);
        }

        // end of google-play

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // On a fresh start, the Facebook fragment is created with the login action and added to
        // the content view. After recreation, the instance the fragment manager restored is looked
        // up there instead, so only one exists.
        if (savedInstanceState == null) {
            facebookFragment = new FacebookAuthenticateFragment();
            facebookFragment.eventCategory = usageCategory;
            Bundle args = new Bundle();
            args.putSerializable("fragmentAction", FacebookAuthenticateFragment$FragmentAction.LOGIN_TO_FLIPBOARD);
            facebookFragment.setArguments(args);
            facebookFragment.initFrom = initFrom;
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, facebookFragment).commit();
        } else {
            facebookFragment = (FacebookAuthenticateFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }

        facebookButton.setOnClickListener(new LoginActivity$6(this));

        // Reassigned on every create so that the listener refers to this activity instance,
        // including a recreated one.
        facebookFragment.cancelListener = new LoginActivity$7(this);

        // Right-to-left layouts align typed text in both fields to the right.
        if (AndroidUtil.isRightToLeft()) {
            emailField.setGravity(Gravity.RIGHT);
            passwordField.setGravity(Gravity.RIGHT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs the screen-enter event unless a sign-in is in progress, for example when returning
        // from a Google or Facebook screen.
        if (!signingIn) {
            UsageEvent enterEvent;
            // First launch uses a generic enter event typed "signin", while other launches use
            // enter_signin; briefing launches also record nav_from.
            if (usageCategory == UsageEvent$EventCategory.firstlaunch) {
                enterEvent = new UsageEvent(UsageEvent$EventAction.enter, usageCategory);
                enterEvent.set(UsageEvent$CommonEventData.type, "signin");
            } else {
                enterEvent = new UsageEvent(UsageEvent$EventAction.enter_signin, usageCategory);
            }
            if (initFrom == LoginActivity$LoginInitFrom.briefing) {
                enterEvent.set(UsageEvent$CommonEventData.nav_from, initFrom);
            }
            enterEvent.submit();
        }
        // Cancellations flagged in onActivityResult are applied here, so the next pause and resume
        // log their events again.
        if (facebookCancelled) {
            signingIn = false;
            facebookCancelled = false;
        }

        // google-play
        if (googlePlusCancelled) {
            DialogHandler.dismissDialog(this, "connecting_google");
            googlePlusCancelled = false;
            signingIn = false;
        }
        // end of google-play
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving while no sign-in is in progress counts as a failed exit with no method.
        if (!signingIn) {
            logSignInExit(0 /* success */, null /* signinMethod */, usageCategory, initFrom);
        }
    }

    /**
     * Builds and submits the exit usage event. First launch uses exit typed "signin" and other
     * launches use exit_signin; success is recorded as given, nav_from is added for briefing, and
     * method is added when it is not null. For example, (1, google, app, briefing) submits
     * exit_signin with success 1, nav_from briefing and method google.
     */
    public static void logSignInExit(int success, LoginActivity$SignInMethod signinMethod, UsageEvent$EventCategory usageCategory, LoginActivity$LoginInitFrom initFrom) {
        UsageEvent exitEvent;
        if (usageCategory == UsageEvent$EventCategory.firstlaunch) {
            exitEvent = new UsageEvent(UsageEvent$EventAction.exit, usageCategory);
            exitEvent.set(UsageEvent$CommonEventData.type, "signin");
        } else {
            exitEvent = new UsageEvent(UsageEvent$EventAction.exit_signin, usageCategory);
        }
        exitEvent.set(UsageEvent$CommonEventData.success, Integer.valueOf(success));
        if (initFrom == LoginActivity$LoginInitFrom.briefing) {
            exitEvent.set(UsageEvent$CommonEventData.nav_from, initFrom);
        }
        if (signinMethod != null) {
            exitEvent.set(UsageEvent$CommonEventData.method, signinMethod);
        }
        exitEvent.submit();
    }

    @Override
    public boolean onSearchRequested() {
        // Returning true without starting a search consumes the search request on this screen.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Each request code maps to one branch. The Google branches act only on RESULT_OK or
        // RESULT_CANCELED, so any other result code for them is ignored.
        if (requestCode == REQUEST_CODE_FACEBOOK) {
            if (resultCode == RESULT_OK) {
                logSignInExit(1 /* success */, LoginActivity$SignInMethod.facebook, usageCategory, initFrom);
                Intent newIntent = LaunchActivity.getLaunchIntent(this);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent);
                finish();
            } else {
                facebookCancelled = true;
            }
        } else if (requestCode == REQUEST_CODE_RESOLVE_ERR_FROM_GOOGLE_PLUS && resultCode == RESULT_OK) {
            // The token is fetched through LoginActivity$10 on a background thread; a null client
            // means no Google+ sign-in was started, and nothing happens.
            if (googlePlusClient != null) {
                FlipboardManager.instance.runInBackground("LoginActivity:onActivityResult", new LoginActivity$10(this));
            }
        } else if (requestCode == REQUEST_CODE_GOOGLE_PLUS && resultCode == RESULT_OK) {
            if (googlePlusClient != null) {
                googlePlusClient.reconnect();
            }
        } else if (requestCode == REQUEST_CODE_GOOGLE_PLUS && resultCode == RESULT_CANCELED) {
            googlePlusCancelled = true;
        } else if (requestCode == REQUEST_CODE_RESOLVE_ERR_FROM_GOOGLE_PLUS && resultCode == RESULT_CANCELED) {
            googlePlusCancelled = true;
        } else if (requestCode == REQUEST_CODE_SAMSUNG_ACCOUNT) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing intent or a missing agreement extra is treated the same as not
                // agreeing, and a toast explains it.
                if (intent != null && intent.getBooleanExtra("is_agree_to_disclaimer", false)) {
                    SamsungHelper.requestAccessToken(this);
                } else {
                    getToaster().show(R.drawable.close_button, getResources().getString(R.string.google_plus_sign_in_need_agreement));
                }
            } else {
                getToaster().show(R.drawable.close_button, getResources().getString(R.string.google_plus_sign_in_fail));
            }
        } else if (requestCode == REQUEST_CODE_SAMSUNG_ACCESS_TOKEN) {
            if (resultCode == Activity.RESULT_OK) {
                String accessToken = intent.getStringExtra("access_token");
                String apiServerUrl = intent.getStringExtra("api_server_url");
                if (apiServerUrl != null && !apiServerUrl.startsWith("http")) {
                    apiServerUrl = "https://" + apiServerUrl;
                }
                // A result that is not OK ends this path without any message.
                loginWithToken("samsung", accessToken, apiServerUrl);
            }
        }
    }

    @Override
    public final String getUsageScreenName() {
        return "login";
    }

    /**
     * Shows the signing-in dialog on the main thread, then sends the service name, token and
     * server URL to the SSO endpoint; LoginActivity$12 receives the reply and dismisses that
     * dialog. Google+ passes a null server URL.
     */
    private void loginWithToken(String serviceName, String token, String serverUrl) {
        FlipboardManager.instance.runOnMainThread(new LoginActivity$11(this));

        Flap flap = FlipboardManager.instance;
        LoginActivity$12 observer = new LoginActivity$12(this, serviceName, token);
        new Flap$LoginOrCreateRequestWithServiceWithTokenRequest(flap, flap.manager.user)
                .login(serviceName, token, serverUrl, "/v1/flipboard/connectWithSSOWithToken", observer);
    }

    // GooglePlusSignInClient$GooglePlusSignInListener implementation

    @Override
    public final void onGooglePlusSignInSucceeded(int errorCode, String signInToken) {
        // The error code is not used; only the token is passed on.
        loginWithToken("googleplus", signInToken, null);
    }

    @Override
    public final void onGooglePlusSignInFailed(String errorMessage) {
        String title = getString(R.string.login_title);
        FlipboardActivity activity = this;
        // The alert appears only while the activity is active, but signingIn is cleared in either
        // case.
        if (activity != null && isActive) {
            DialogHandler.showAlertDialog(activity, title, errorMessage, true);
        }
        signingIn = false;
    }

    @Override
    public final void onGooglePlusSignInCancelled() {
        // Only closes the connecting dialog that LoginActivity$5 showed.
        DialogHandler.dismissDialog(this, "connecting_google");
    }

    // Signs in with the email and password entered in the form
    static void loginWithEmail(LoginActivity activity) {
        // The email is trimmed but the password is kept as typed, so spaces around the email are
        // dropped while spaces in the password are sent.
        String email = activity.emailField.getText().toString().trim();
        String password = activity.passwordField.getText().toString();
        activity.emailField.clearFocus();
        activity.passwordField.clearFocus();
        // The reference is created before the dialog so that the dialog's cancel listener and the
        // observer share it. It stays empty until login returns a request.
        AtomicReference requestReference = new AtomicReference();
        activity.progressDialog = new FLProgressDialogFragment();
        activity.progressDialog.setMessage(R.string.loading);
        activity.progressDialog.listener = new LoginActivity$8(activity, requestReference);
        activity.progressDialog.show(activity.getSupportFragmentManager(), "progress");

        activity.loginObserver = new LoginActivity$9(activity, requestReference, email, password);
        // The first attempt passes false, while the retries in LoginActivity$9$3 and
        // LoginActivity$9$3$1 pass true with the same observer.
        requestReference.set(activity.flipboardManager.login(email, password, false, activity.loginObserver));
    }

    static void buildTableOfContents(LoginActivity activity) {
        // Any exception from reading the first-launch config or starting the build ends in the
        // generic error dialog.
        try {
            ConfigFirstLaunch firstLaunch = FlipboardManager.instance.getFirstLaunchConfig();
            // The observer is stored on the activity before the build starts.
            activity.tocObserver = new TOCBuilder$TOCBuilderObserver(activity);
            TOCBuilder.buildTOC(activity, firstLaunch, activity.tocObserver);
        } catch (Exception e) {
            DialogHandler.showGenericErrorDialog(activity);
        }
    }
}
