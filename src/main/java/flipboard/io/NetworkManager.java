package flipboard.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.tls.OkHostnameVerifier;

import flipboard.app.FlipboardApplication;
import flipboard.model.RequestLogEntry;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.util.Observable$Proxy;
import flipboard.util.Observer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Tracks network connectivity and manages requests.
 */
public class NetworkManager {
    public static final Log LOG = Log.create("network");

    private final Context context;
    private boolean onWifi;

    /**
     * True if the device is connected to a network.
     */
    boolean connected;

    /**
     * True if network communications are paused.
     */
    boolean paused;

    /**
     * True if in an idle state, there are no pending requests.
     */
    private boolean idle;

    /**
     * The Android ConnectivityManager we are using to track network status.
     */
    final ConnectivityManager connectivityManager;

    /**
     * Observers receive boolean signals about network status. The first parameter is true if the network is available
     * for use, the second indicates if the network is on WiFi or not.
     */
    private final Observable$Proxy<NetworkManager, Boolean, Boolean> statusObservers;

    /**
     * Observers are notified with null values when the network becomes idle.
     */
    public final Observable$Proxy<NetworkManager, Object, Object> idleObservers;

    /**
     * If set, sent as the X-Forwarded-For header of every request.
     */
    public String locationOverride;

    /**
     * Used to look up the type of the mobile network.
     */
    private final TelephonyManager telephonyManager;

    /**
     * Indicates if mobile data is enabled or disabled, or in on-demand use.
     */
    public String mobileDataSetting;

    /**
     * The HTTP client used to make all network requests.
     */
    final OkHttpClient httpClient;

    /**
     * The number of requests in progress.
     */
    private AtomicInteger activeRequests;

    /**
     * The number of currently open response streams.
     */
    AtomicInteger openConnections;

    public static NetworkManager instance;

    private int maxApiLogEntries = 50;
    private int maxOtherLogEntries = 150;

    public List<RequestLogEntry> apiRequestLog;
    public List<RequestLogEntry> otherRequestLog;
    public ConcurrentHashMap<Request, RequestLogEntry> entriesByRequest;

    /**
     * The default timeout used for a read operation on a network stream.
     */
    public static final long defaultTimeoutMillis = (FlipboardManager.useLongTimeouts ? 40000L : 20000L);

    /**
     * Total number of bytes transferred by this network manager.
     */
    public long totalBytesTransferred;

    /**
     * Assigns the shared instance before anything else. Starts paused until updateNetworkState is
     * called. The request logs exist only when request logging is enabled at construction.
     */
    public NetworkManager(Context context, CookieManager cookieManager) {
        instance = this;

        if (FlipboardManager.instance.requestLogEnabled) {
            apiRequestLog = Collections.synchronizedList(new ArrayList<RequestLogEntry>(maxApiLogEntries));
            otherRequestLog = Collections.synchronizedList(new ArrayList<RequestLogEntry>(maxOtherLogEntries));
            entriesByRequest = new ConcurrentHashMap<Request, RequestLogEntry>();
        }

        this.context = context;
        SharedPreferences prefs = FlipboardManager.instance.preferences;

        activeRequests = new AtomicInteger();
        openConnections = new AtomicInteger();
        totalBytesTransferred = 0;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        connected = (networkInfo != null && networkInfo.isAvailable());
        paused = true;
        onWifi = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;

        statusObservers = new Observable$Proxy<NetworkManager, Boolean, Boolean>(this);
        idleObservers = new Observable$Proxy<NetworkManager, Object, Object>(this);

        locationOverride = prefs.getString("location_override", null);

        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mobileDataSetting = prefs.getString("mobile_data", "enabled");

        httpClient = new OkHttpClient();
        httpClient.setCookieHandler(cookieManager);
        httpClient.setHostnameVerifier(OkHostnameVerifier.INSTANCE);
        if (locationOverride != null) {
            Log.main.info("location override: %s", locationOverride);
        }

        IntentFilter intent = new IntentFilter();
        intent.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                FlipboardManager.checkState();
                if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    // The EXTRA_NO_CONNECTIVITY extra is inverted, so a missing extra means
                    // connected. The current paused value is passed through unchanged, which keeps
                    // any forced pause.
                    final boolean connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                    FlipboardManager.checkState();

                    // prefer the network the device is switching to, if any
                    NetworkInfo otherNetworkInfo
                            = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
                    NetworkInfo activeNetworkInfo
                            = otherNetworkInfo != null ? otherNetworkInfo : connectivityManager.getActiveNetworkInfo();
                    final boolean wifiConnected = (activeNetworkInfo != null &&
                            activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI);
                    updateNetworkState(connected, paused, wifiConnected);
                }

                if (LOG.enabled) {
                    logNetworkState(action);
                }
            }
        }, intent);

        if (LOG.enabled) {
            logNetworkState("started");
        }
    }

    /**
     * True if the device has an active network connection that has not been disabled by mobile data preference.
     */
    public final boolean isUsable() {
        // Mobile data counts as usable unless the setting is "disabled", so "ondemand" is usable.
        return connected && (onWifi || !"disabled".equals(mobileDataSetting));
    }

    /**
     * True if the device has a network connection, whatever the mobile data setting.
     */
    public final boolean isConnected() {
        return connected;
    }

    /**
     * True if data is fetched only on demand: the network is mobile with mobile data set to
     * on-demand use, so nothing should be fetched in the background.
     */
    public final boolean onDemand() {
        return isOnDemandMobile();
    }

    /**
     * True if the device is currently on a WiFi connection.
     */
    public final boolean isConnectedToWifi() {
        return connected && onWifi;
    }


    /**
     * True if network communications are paused or the screen is locked.
     */
    public final boolean isPaused() {
        return paused || AndroidUtil.isScreenLocked(context);
    }

    /**
     * True if the network is usable and not paused.
     */
    public final boolean isAvailableForUse() {
        return isUsable() && !isPaused();
    }

    /**
     * True if network is usable but is a mobile network and mobile data is set to on-demand use.
     */
    public final boolean isOnDemandMobile() {
        return isUsable() && !isConnectedToWifi() && "ondemand".equals(mobileDataSetting);
    }

    /**
     * Sets the mobile data setting and writes it to the preference file if the setting has changed.
     */
    public final synchronized void setMobileDataSetting(String mobileDataSetting) {
        // The "enabled" setting is the default and is stored by removing the key, not by writing
        // it. A null argument throws a NullPointerException in the equals call.
        if (!this.mobileDataSetting.equals(mobileDataSetting)) {
            this.mobileDataSetting = mobileDataSetting;
            SharedPreferences.Editor editor = FlipboardManager.instance.preferences.edit();
            if (mobileDataSetting.equals("enabled")) {
                mobileDataSetting = null;
            }
            if(mobileDataSetting == null) {
                editor.remove("mobile_data").apply();
            } else  {
                editor.putString("mobile_data", mobileDataSetting).apply();
            }
            logNetworkState("mobile " + mobileDataSetting);
            statusObservers.notifyObservers(isAvailableForUse(), isConnectedToWifi());
        }
    }

    /**
     * Gets a short token describing the current connected network type, such as "wifi", or "umts".
     */
    public final String getNetworkTypeName() {
        if (!isUsable()) {
            return "none";
        } else if (isConnectedToWifi()) {
            return "wifi";
        } else if (telephonyManager == null) {
            return "unknown";
        } else {
            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return "1xRTT";
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return "cdma";
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return "edge";
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return "ehrpd";
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return "evdo_0";
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return "evdo_a";
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return "evdo_b";
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return "gprs";
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return "hsdpa";
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return "hspa";
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "hspap";
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return "hudpa";
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "iden";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "lte";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return "umts";
                default:
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    return "unknown";
            }
        }
    }

    /**
     * Marks the network idle and notifies the idle observers when there are no active requests or open connections.
     */
    final synchronized void checkIdle() {
        if (activeRequests.get() == 0 && openConnections.get() == 0) {
            idle = true;
            if (connected) {
                if (LOG.enabled) {
                    logNetworkState("network idle, notifying");
                }
                idleObservers.notifyObservers(null, null);
            } else {
                if (LOG.enabled) {
                    logNetworkState("network idle, not connected");
                }
            }
        }
    }

    public static void onStart() {}

    public final void refreshNetworkStatus() {
        updateNetworkState(connected, false, onWifi);
    }

    public final void forceNetworkStatus() {
        updateNetworkState(connected, true, onWifi);
    }

    public static void onStop() {}

    /**
     * Updates the connection state and notifies the status observers when it has changed.
     */
    final synchronized void updateNetworkState(boolean connected, boolean forcePause, boolean onWifi) {
        // The manager-wide networkPaused flag always forces a pause, whatever forcePause is.
        // Observers are notified only when a value actually changes.
        boolean paused = forcePause | FlipboardManager.instance.networkPaused;

        FlipboardManager.checkState();

        if (this.connected  != connected
                || this.paused != paused
                || this.onWifi != onWifi) {
            this.connected = connected;
            this.paused = paused;
            this.onWifi = onWifi;

            // check immediately whether the network is now idle
            if (connected && openConnections.get() == 0 && !paused) {
                checkIdle();
            }

            if (LOG.enabled) {
                logNetworkState("network status");
            }

            statusObservers.notifyObservers(isAvailableForUse(), onWifi);
        }
    }

    /**
     * Adds an Observer to be called when the network users wants to be notified about network status changes.
     *
     * @param observer the Observer that is called when the network status changes with the following parameters:
     *                 network status changes: Observable is NetworkManager, data1 is isAvailableForUse, data2 is isWifi
     */
    public final void addStatusObserver(Observer<NetworkManager, Boolean, Boolean> observer) {
        statusObservers.registerObserver(observer);
    }

    /**
     * Removes a status Observer.
     */
    public final void removeStatusObserver(Observer<NetworkManager, Boolean, Boolean> observer) {
        statusObservers.unregisterObserver(observer);
    }

    /**
     * Adds a set amount of data on requests to this client to account for network overhead costs that are not
     * reported and counted at a software level.
     */
    public final void addRequestOverhead(String uri) {
        // beacon requests are not counted toward the total bytes
        if (!uri.startsWith("https://beacon.app.example/")) {
            // Adds a flat 10 KiB per request to cover unreported overhead. Beacon URLs are left
            // out.
            totalBytesTransferred += 10 * 1024;
        }
    }

    /**
     * Creates a request builder that always sends the "Accept-Encoding: gzip, deflate" header, and the
     * X-Forwarded-For header when a location override is set.
     */
    public final Request.Builder newRequestBuilder() {
        Request.Builder builder = new Request.Builder();
        builder.header("Accept-Encoding", "gzip, deflate");
        if (locationOverride != null) {
            builder.header("X-Forwarded-For", locationOverride);
        }
        return builder;
    }

    /**
     * Runs a request, counting it as active while it executes and recording it in the request log when enabled.
     */
    public final Response executeRequest(Request request, boolean runWhilePaused) throws IOException {
        // HTTPS is refused before the clock is past the build date, since certificate validity
        // checks depend on the date.
        if (!FlipboardApplication.instance.isPastBuildDate() && request.urlString().startsWith("https")) {
            throw new IOException("Date not set, can't do https request");
        }

        if (FlipboardManager.instance.networkPaused && !runWhilePaused) {
            throw new IOException("network is paused, or data use is restricted");
        }

        RequestLogEntry entry = null;
        if (FlipboardManager.instance.requestLogEnabled) {
            // The log is bounded by recycling the oldest entry. The API log is checked first, so
            // while it is full an entry is taken from it even for a non-API request, and that
            // entry is then filed by its new URL.
            if (apiRequestLog.size() >= maxApiLogEntries) {
                entry = apiRequestLog.remove(0);
                entry.clear();
            } else if (otherRequestLog.size() >= maxOtherLogEntries) {
                entry = otherRequestLog.remove(0);
                entry.clear();
            } else {
                entry = new RequestLogEntry();
            }

            entry.url = request.urlString();
            entry.startTimeUTC = System.currentTimeMillis();

            if (entry.isFlipboardApiRequest()) {
                apiRequestLog.add(entry);
            } else  {
                otherRequestLog.add(entry);
            }

            entriesByRequest.put(request, entry);
        }

        Response response;

        // The counter is decremented in finally, so it stays balanced on every failure path.
        activeRequests.incrementAndGet();
        try {
            if (!isUsable()) {
                throw new NetworkManager$NoNetworkException();
            }

            response = httpClient.newCall(request).execute();
            if (FlipboardManager.instance.requestLogEnabled) {
                if (entry != null && entry.isFlipboardApiRequest()) {
                    entry.receivedBytesStream = new ByteArrayOutputStream();
                }
                response.header("FL-JOB-ID");
            }


            // Only the body size of a successful POST is counted here. Response bytes are counted
            // by the stream wrapper.
            if (response.code() == 200 && request.method().equals("POST") && request.body() != null) {
                long requestLength = request.body().contentLength();
                totalBytesTransferred += requestLength;
            }

            if (entry != null) {
                entry.statusCode = response.code();
                entry.httpMethod = request.method();
            }
        } catch (IllegalStateException e) {
            throw new IOException("invalid url: " + request.urlString());
        } catch (IOException e) {
            // An I/O failure while disconnected is reported as NoNetworkException, so callers can
            // tell lost connectivity apart from server errors.
            if (!connected) {
                throw new NetworkManager$NoNetworkException();
            }
            throw e;
        } catch (Exception e) {
            throw new IOException("error during request: " + request.urlString(), e);
        } finally {
            activeRequests.decrementAndGet();
        }
        return response;
    }

    /**
     * Wraps the input stream of a result from a request run through executeRequest. This is the core method for all
     * data reading from responses.
     */
    public final InputStream wrapResponseStream(Response response) throws IOException {
        long timeoutMillis = defaultTimeoutMillis;
        if (!isUsable()) {
            throw new NetworkManager$NoNetworkException();
        }

        if (response == null) {
            throw new IOException("null response");
        }

        if (response.body() == null) {
            throw new IOException("null response entity");
        }

        InputStream inputStream;
        // Decodes to match the Accept-Encoding sent by newRequestBuilder. Any other encoding is
        // rejected.
        inputStream = response.body().byteStream();
        String contentEncoding = response.header("Content-Encoding");
        if (contentEncoding != null) {
            if (contentEncoding.equalsIgnoreCase("gzip")) {
                inputStream = new GZIPInputStream(inputStream);
            } else if (contentEncoding.equalsIgnoreCase("deflate")) {
                inputStream = new InflaterInputStream(inputStream);
            } else {
                throw new IOException("unknown content encoding: " + contentEncoding);
            }
        }
        return new NetworkManager$NetworkInputStream(this, response, inputStream, timeoutMillis);
    }


    /**
     * Logs a description of the current network state after the message.
     */
    public final void logNetworkState(String message) {
        StringBuilder builder = new StringBuilder();
        builder.append(connected ? "connected" : "disconnected");
        if (connected && onWifi) {
            builder.append(", wifi");
        }
        if (connected && !onWifi) {
            builder.append(", mobile");
            if (!mobileDataSetting.equals("enabled")) {
                builder.append("=");
                builder.append(mobileDataSetting);
            }
        }
        if (connected && idle) {
            builder.append(", idle");
        }
        if (paused) {
            builder.append(", paused");
        }
        if ((AndroidUtil.isScreenLocked(context))) {
            builder.append(", screenlocked");
        }

        if (!FlipboardManager.instance.hasUser) {
            builder.append(", nouser");
        }
        if (activeRequests.get() > 0) {
            builder.append(", requests=" + activeRequests.get());
        }
        if (openConnections.get() > 0) {
            builder.append(", connections=" + openConnections.get());
        }
        if (totalBytesTransferred > 0) {
            builder.append(", total=" + JavaUtil.formatByteCount(totalBytesTransferred));
        }
        LOG.info("%s: %s", message, builder);
    }
}
