/*
 * Stand-in for Facebook sign-in. There is no Facebook SDK here, so no Facebook app or page is
 * asked for a token: authenticate() takes the access token set with setAccessToken (only a test's
 * own call sets one; there is none by default) and, without one, the sign-in is cancelled. With a
 * token, the Flipboard sign-in with it is the app's own.
 */
package flipboard.activities;

import android.app.Activity;
import android.os.Bundle;

import flipboard.app.R;
import flipboard.model.UserInfo;
import flipboard.service.DialogHandler;
import flipboard.service.Flap$LoginOrCreateRequestWithServiceWithTokenRequest;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$LoginMessage;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.util.Observer;

/**
 * Headless fragment of the login screen that signs in to Flipboard with a Facebook token
 * (argument "fragmentAction": LOGIN_TO_FLIPBOARD). Success reaches the host as the activity result
 * of REQUEST_CODE_FACEBOOK; a missing token or a refused sign-in tells the cancel listener.
 */
public class FacebookAuthenticateFragment extends FlipboardFragment {
    /**
     * Request code that onSignedIn passes straight to the activity's onActivityResult. A listener
     * registered under 7738 with startActivityForResult(intent, code, listener) gets the RESULT_OK
     * and is then removed.
     */
    static final int REQUEST_CODE_FACEBOOK = 7738;

    /**
     * Static, so one token serves every instance. authenticate reads it without clearing it, so
     * each later sign-in reuses it until it is set again.
     */
    private static String accessToken;

    /**
     * Category passed to the sign-in exit log, together with initFrom, when the sign-in fails.
     */
    public UsageEvent$EventCategory eventCategory = UsageEvent$EventCategory.app;
    LoginActivity$LoginInitFrom initFrom;
    /**
     * Null means a cancel or a failure tells no one.
     */
    public FacebookAuthenticateFragment$CancelListener cancelListener;

    /**
     * The token the next sign-in uses, as Facebook would have handed it back; null for none.
     */
    public static void setAccessToken(String token) {
        accessToken = token;
    }

    public void authenticate() {
        // Read once, so a setAccessToken call made while the request runs does not change this
        // attempt.
        String token = accessToken;
        Bundle args = getArguments();
        // A fragment with no arguments counts as having no action.
        Object action = args != null ? args.getSerializable("fragmentAction") : null;
        // A missing token, or any action other than LOGIN_TO_FLIPBOARD, cancels at once, with no
        // request, no usage log and no dialog.
        if (token == null || action != FacebookAuthenticateFragment$FragmentAction.LOGIN_TO_FLIPBOARD) {
            cancel();
            return;
        }
        final FlipboardManager manager = FlipboardManager.instance;
        // Logs in, or creates an account, on the "facebook" service with the token, for the
        // manager's current user.
        new Flap$LoginOrCreateRequestWithServiceWithTokenRequest(manager, manager.user)
                .login("facebook", token, null, "/v1/flipboard/connectWithSSOWithToken", new Flap$TypedResultObserver<UserInfo>() {
                    @Override
                    public void notifySuccess(UserInfo info) {
                        // A reply whose success is false takes the failure path, carrying the
                        // server's error message.
                        if (!info.success) {
                            notifyFailure(info.errormessage);
                            return;
                        }
                        // Any notification from this login leads to onSignedIn, moved to the UI
                        // thread.
                        manager.loginWithUserInfo(info, new Observer<FlipboardManager, FlipboardManager$LoginMessage, Object>() {
                            @Override
                            public void notify(FlipboardManager sender, FlipboardManager$LoginMessage message, Object arg) {
                                manager.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onSignedIn();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void notifyFailure(final String message) {
                        // Failures move to the UI thread before onFailed runs, because onFailed
                        // shows a dialog.
                        manager.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onFailed(message);
                            }
                        });
                    }
                });
    }

    final void onSignedIn() {
        // The manager hears of the login first, then the host. With no host attached, only the
        // manager hears of it, and the cancel listener is not called.
        FlipboardManager.instance.onLoginCompleted();
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity != null) {
            activity.onActivityResult(REQUEST_CODE_FACEBOOK, Activity.RESULT_OK, null);
        }
    }

    final void onFailed(String message) {
        LoginActivity.logSignInExit(0, LoginActivity$SignInMethod.facebook, eventCategory, initFrom);
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        // The alert goes only to a host that is attached and active. A null or empty message gives
        // the generic login_failed_message instead.
        if (activity != null && activity.isActive) {
            DialogHandler.showAlertDialog(activity, getString(R.string.login_failed_service_title),
                    message != null && message.length() > 0 ? message : getString(R.string.login_failed_message), true);
        }
        // Cancel runs on every failure, after the dialog, so the listener hears of it even when
        // there is no host.
        cancel();
    }

    private void cancel() {
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }
}
