/*
 * Gives the app's usage uploader its values for session, user, device, network and usage host,
 * taken from the app manager. It serializes events as JSON. One lazily created instance schedules
 * a daily timer, builds a session id that counts app launches, and registers for network status.
 * Whenever the network becomes usable, cached events that failed to upload are sent again.
 */
package flipboard.usage;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import flipboard.abtest.Experiments;
import flipboard.app.FlipboardApplication;
import flipboard.io.NetworkManager;
import flipboard.json.JsonIterator;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigSetting;
import flipboard.service.FlipboardManager;
import flipboard.util.Format;
import flipboard.util.Observer;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

public class FlipboardUsageManager extends UsageManager implements Observer<NetworkManager, Boolean, Boolean> {
    private static UsageManager instance;

    private String sessionId;

    /**
     * Synchronized so concurrent first callers create only one instance; the constructor's side
     * effects then also run once.
     */
    public static synchronized UsageManager getInstance() {
        if (null == instance) {
            instance = new FlipboardUsageManager(FlipboardApplication.instance);
        }

        return instance;
    }

    protected FlipboardUsageManager(Context context) {
        super(context);

        Calendar calendar = Calendar.getInstance();
        // Computes the delay from now until one minute past midnight, ignoring seconds. At 22:30:
        // 22*3600000 + 30*60000 - 60000 = 80940000, and 86400000 - 80940000 = 5460000 ms, which is
        // 91 minutes, landing at 00:01.
        long millis = calendar.get(Calendar.HOUR_OF_DAY) * 3600000L;
        millis += calendar.get(Calendar.MINUTE) * 60000L;
        millis -= 60000L; // a minute after midnight
        millis = 86400000L - millis; // invert

        // The task then repeats every 24 hours on the "usage" timer thread.
        new Timer("usage").schedule(new FlipboardUsageManager$1(this), millis, 86400000L);
        resetSessionId();
        NetworkManager.instance.addStatusObserver(this);
    }

    public void resetSessionId() {
        // session id built from the date and the launch count
        SharedPreferences prefs = FlipboardManager.instance.prefs;
        Calendar calendar = Calendar.getInstance();
        int launchCount = prefs.getInt("launchCount", 0);
        int currentVersionLaunchCount = prefs.getInt("currentVersionLaunchCount", 0);
        // Both counters are incremented before use, so the first launch is 1. apply writes them
        // asynchronously.
        prefs.edit().putInt("launchCount", ++launchCount).putInt("currentVersionLaunchCount", ++currentVersionLaunchCount).apply();
        // The format is two-digit year, zero-padded three-digit day of year, and launch count mod
        // 100. For example, launch 107 on day 45 gives middle and last fields "045" and "07".
        sessionId = Format.format("%02d-%03d-%02d", calendar.get(Calendar.YEAR) % 100,
                calendar.get(Calendar.DAY_OF_YEAR), launchCount % 100);
    }

    @Override
    public String serialize(Object value) {
        return JsonSerializationWrapper.toJsonString(value);
    }

    @Override
    public void serialize(Object value, OutputStream stream) {
        JsonSerializationWrapper.writeToStream(value, stream);
    }

    @Override
    public List<HashMap> readValues(InputStream stream) {
        List<HashMap> values = new LinkedList<HashMap>();
        JsonIterator metrics = JsonSerializationWrapper.iterateStream(stream, HashMap.class);
        while (metrics.hasNext()) {
            HashMap map = (HashMap) metrics.next();
            if (null != map) {
                values.add(map);
            }
        }

        metrics.close();
        return values;
    }

    @Override
    public UsageEvent$ProductType getProductType() {
        return UsageEvent$ProductType.android;
    }

    @Override
    public String getUDID() {
        return FlipboardManager.instance.udid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getUserId() {
        // The uid must be a decimal int string; Integer.parseInt throws on null or non-numeric
        // text.
        return Integer.parseInt(FlipboardManager.instance.user.uid);
    }

    @Override
    public String getAppMode() {
        return FlipboardManager.instance.appMode;
    }

    @Override
    public String getActivatedVersion() {
        return FlipboardManager.instance.getActivatedVersion();
    }

    public String getRunningExperiments() {
        return Experiments.getAllExperiments();
    }

    public boolean isChina() {
        return FlipboardManager.isChina;
    }

    public String getContentGuideEdition() {
        // Returns an empty string, not null, when no content guide edition is set.
        return FlipboardManager.instance.contentGuideEdition != null ? FlipboardManager.instance.contentGuideEdition.locale : "";
    }

    @Override
    public String getUsageUrl() {
        ConfigSetting settings = FlipboardManager.instance.getConfigSetting();
        boolean isBeta = FlipboardManager.instance.isBeta;
        // Beta builds post to the beta usage host; others use the regular host.
        return isBeta ? settings.BetaUsageV2Host : settings.UsageV2Host;
    }

    @Override
    public String getNetworkOperatorName() {
        TelephonyManager telephonyManager = (TelephonyManager) FlipboardApplication.instance.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperatorName();
    }

    @Override
    public String getNetwork() {
        return NetworkManager.instance.getNetworkTypeName();
    }

    @Override
    public void notify(NetworkManager networkManager, Boolean value, Boolean param) {
        // Observers are notified of every status change, but only a usable network flushes the
        // event cache.
        if (networkManager.isAvailableForUse()) {
            networkBecameAvailable();
        }
    }
}
