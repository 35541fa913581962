/*
 * Stand-in for the Helpshift help desk SDK (not served here): help is the help page named by
 * HelpURLString in config.json, opened in the app that shows web pages.
 */
package flipboard.util;

import android.app.Activity;

import flipboard.service.FlipboardManager;

public class HelpshiftHelper {
    public static final Log log = Log.getLog("help");

    /**
     * Shows help; a topic, when given, is the part of the help page to show.
     */
    public static void showHelp(Activity activity, String topic) {
        FlipboardManager manager = FlipboardManager.instance;
        // HelpURLString from the config is turned into a full URL; with none, help is not shown at
        // all and only a warning is logged.
        String url = manager.getFullUrl(manager.getConfigSetting().HelpURLString);
        if (url == null) {
            log.warning("no help page in the config");
            return;
        }
        if (topic != null) {
            // The topic goes into the URL fragment form-encoded, so "flip a story" becomes
            // "#flip+a+story".
            url = url + "#" + HttpUtil.urlEncode(topic);
        }
        AndroidUtil.openUrl(activity, url);
    }
}
