/*
 * Stand-in for Samsung account sign-in, which is a sign-in service and not part of this app: the
 * requests below are intents for the Samsung account app (package com.osp.app.signin), which
 * answers the caller's onActivityResult with the access token. Where that app is not installed
 * (as here) nothing is started and the sign-in option stays hidden.
 */
package flipboard.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;

/**
 * Starts the account app's sign-in screens for results that the calling activity receives in
 * onActivityResult under the request codes below.
 */
public class SamsungHelper {
    public static final Log log = Log.getLog("samsung");

    /**
     * setPackage in start limits each intent to this package, so no other app can answer it.
     */
    public static final String ACCOUNT_PACKAGE = "com.osp.app.signin";
    /**
     * These action strings must match what the account app declares; a mismatch ends in the
     * not-found branch below.
     */
    static final String ACTION_ADD_ACCOUNT = "com.osp.app.signin.action.ADD_SAMSUNG_ACCOUNT";
    static final String ACTION_REQUEST_ACCESS_TOKEN = "com.msc.action.samsungaccount.REQUEST_ACCESS_TOKEN";

    /** Request codes of the results, as LoginActivity handles them. */
    public static final int REQUEST_CODE_ACCOUNT = 100;
    public static final int REQUEST_CODE_ACCESS_TOKEN = 200;

    /**
     * Samsung accounts exist on Samsung devices only.
     */
    public static final boolean isSupported = "samsung".equalsIgnoreCase(Build.MANUFACTURER);

    /**
     * Asks the account app to sign in to (or add) a Samsung account; the result comes with
     * REQUEST_CODE_ACCOUNT.
     */
    public static void requestAccount(Activity activity) {
        start(activity, ACTION_ADD_ACCOUNT, REQUEST_CODE_ACCOUNT);
    }

    /**
     * Asks the account app for an access token of the signed-in Samsung account; the result comes
     * with REQUEST_CODE_ACCESS_TOKEN and carries access_token and api_server_url.
     */
    public static void requestAccessToken(Activity activity) {
        start(activity, ACTION_REQUEST_ACCESS_TOKEN, REQUEST_CODE_ACCESS_TOKEN);
    }

    private static void start(Activity activity, String action, int requestCode) {
        // The action alone selects the screen; no extras are sent.
        Intent intent = new Intent(action);
        intent.setPackage(ACCOUNT_PACKAGE);
        try {
            // When no activity in that package handles the action, the exception is logged and
            // nothing starts, so onActivityResult is never called for this request.
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            log.warning("no Samsung account app for %s", action);
        }
    }
}
