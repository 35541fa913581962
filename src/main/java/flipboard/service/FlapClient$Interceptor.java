/*
 * Runs on every Retrofit request before it is sent. It fills the uid path parameter and adds the
 * identity, version, device and locale query pairs.
 */
package flipboard.service;

import android.content.SharedPreferences;

import flipboard.app.FlipboardApplication;
import flipboard.util.Format;

import java.util.Locale;

import retrofit.RequestInterceptor;

/**
 * Fills the {uid} path segment and adds the query pairs every Flap url carries (as Flap.buildUrl
 * does).
 */
class FlapClient$Interceptor implements RequestInterceptor {
    @Override
    public void intercept(RequestFacade request) {
        FlipboardManager manager = FlipboardManager.instance;
        Flap flap = manager.getFlap();
        User user = manager.user;
        // Without a signed-in user, both the path and userid use "0".
        String uid = user == null ? "0" : user.uid;
        SharedPreferences prefs = manager.sharedPreferences;
        Locale systemLocale = Locale.getDefault();
        String systemLocales = systemLocale.toString();
        request.addPathParam("uid", uid);
        request.addQueryParam("userid", uid);
        request.addQueryParam("udid", String.valueOf(manager.udid));
        request.addQueryParam("tuuid", String.valueOf(manager.tuuid));
        request.addQueryParam("ver", flap.getVersionNumber());
        request.addQueryParam("device", flap.getDeviceInfo());
        // lang comes from Flap.resolveLocale applied to the language and the full locale; locale
        // is the full system locale, such as en_US.
        request.addQueryParam("lang", Flap.resolveLocale(systemLocale.getLanguage(), systemLocales));
        request.addQueryParam("locale", systemLocales);
        // The screen size is sent with one decimal place.
        request.addQueryParam("screensize", Format.format("%.1f", FlipboardApplication.instance.getScreenSize()));
        // locale_cg falls back to the system locale when no content guide locale was chosen.
        request.addQueryParam("locale_cg", prefs.getString("content_guide_locale", systemLocales));
    }
}
