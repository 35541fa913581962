/*
 * Builds one usage event holding session, user, type and timestamp plus a free-form data object,
 * then hands it to the shared uploader queue. Callers fill the data with putData, and enqueue adds
 * device and app details before linking the event onto the tail of the uploader's list under the
 * owner's lock and waking waiting threads. toJsonBytes renders the event as a UTF-8 JSON object,
 * which toString reuses. The static helpers turn a timing or a count into a single-metric
 * performance event, created and queued only when shouldSample accepts.
 */
package flipboard.io;

import android.os.Build;

import flipboard.abtest.Experiments;
import flipboard.abtest.PseudoRandom;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.util.SharedJavaUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class UsageEventV1 {
    public final String interactionType;
    public long duration;
    public String contentId = null;
    public final FLObject interactionData;
    public long timeMillis;
    public final String sessionId;
    public final String userId;
    /**
     * When set, enqueue first asks the uploader's owner to log this id locally.
     */
    String pendingId;
    /**
     * Link to the following event in the uploader's queue; set only by enqueue while holding the
     * owner's lock.
     */
    UsageEventV1 next;

    /**
     * User and session ids are captured now and stay null if no user or no UsageManagerV1 exists
     * at this moment; timeMillis records the creation time.
     */
    public UsageEventV1(String type) {
        User user = FlipboardManager.instance.user;
        userId = user == null ? null : user.uid;
        sessionId = UsageManagerV1.instance == null ? null : UsageManagerV1.instance.launchId;
        interactionType = type;
        timeMillis = System.currentTimeMillis();
        interactionData = new FLObject();
    }

    static Log log = Log.getLog("usage");

    public final void putData(String fieldName, Object value) {
        // A null value deletes the field instead of storing null, so putting null over an existing
        // key clears it.
        if (value == null) {
            interactionData.remove(fieldName);
        } else {
            interactionData.put(fieldName, value);
        }
    }

    public final void enqueue() {
        putData("OS", "android");
        putData("OSVersion", Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT);
        putData("deviceModel", Build.MANUFACTURER);
        putData("deviceVersion", Build.MODEL);
        putData("appMode", FlipboardManager.instance.appMode);
        if (NetworkManager.instance != null) {
            putData("network", NetworkManager.instance.getNetworkTypeName());
        }
        if (FlipboardManager.instance != null) {
	        if (FlipboardManager.instance.getActivatedVersion() != null) {
		        putData("activatedVersion", FlipboardManager.instance.getActivatedVersion());
	        }
	        if (Experiments.getAllExperiments() != null) {
		        putData("tests", Experiments.getAllExperiments());
	        }
        }
        if (FlipboardManager.isChina) {
            putData("variant", "china");
        }

        // Requires UsageManagerV1.instance to exist; the event object itself is linked into the
        // queue, not a copy.
        UsageManagerV1$Uploader o = UsageManagerV1.instance.uploader;
        if (pendingId != null) {
            o.owner.logEventLocally(pendingId);
        }
        // append this event to the uploader's queue and wake it up
        synchronized (o.owner) {
            // An empty queue has a null tail, so the event becomes both head and tail; otherwise
            // it is linked after the current tail.
            if (null == o.queueTail) {
                o.queueHead = this;
                o.queueTail = this;
            } else {
                o.queueTail.next = this;
                o.queueTail = this;
            }
            // notifyAll has to run inside the synchronized block, since it requires holding the
            // owner's monitor.
            o.owner.notifyAll();
        }
    }

    /**
     * Writes the JSON by hand: fixed fields first, contentid and duration only when present, then
     * interactionData through the JSON serializer, closing with a brace.
     */
    final byte[] toJsonBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        try {
            final UTF8StreamWriter writer = new UTF8StreamWriter(baos);
            writer.writeFormatted("{\"sessionId\":\"%s\",", sessionId);
            if (contentId != null) {
                writer.writeFormatted("\"contentid\":\"%s\",", contentId);
            }
            writer.writeFormatted("\"interactionType\":\"%s\",", interactionType);
            // Milliseconds become seconds with three decimals: 1234567 gives 1234 and 567, i.e.
            // 1234.567, and 5 gives 0 and 5, padded to 0.005.
            writer.writeFormatted("\"time\":%d.%03d,", timeMillis / 1000, timeMillis % 1000);
            if (duration > 0) {
                writer.writeFormatted("\"duration\":%d.%03d,", duration / 1000, duration % 1000);
            }
            writer.writeFormatted("\"interactionData\":");
            JsonSerializationWrapper.writeToWriter(interactionData, writer);
            writer.writeFormatted("}");
        } catch (IOException e) {
            log.error(e);
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns
            // the collected bytes.
            SharedJavaUtil.closeQuietly(baos);
        }
        return baos.toByteArray();
    }

    @Override
    public String toString() {
        return JavaUtil.bytesToString(toJsonBytes());
    }

    private static float getSampleRate() {
        // Returns 1 when alwaysSample is set; otherwise the configured PerformanceUsageSample is
        // clamped to 0..1, so 1.7 becomes 1 and -0.2 becomes 0.
        if (FlipboardManager.instance.alwaysSample || "store".equals("play-beta")) {
            return 1f;
        }
        return JavaUtil.clamp(FlipboardManager.instance.getAppConfig().PerformanceUsageSample, 0f, 1f);
    }

    public static boolean shouldSample() {
        float sampleRate = getSampleRate();
        // Rates of exactly 0 or 1 decide without consulting PseudoRandom.
        if (sampleRate == 0f) {
            return false;
        }
        if (sampleRate == 1f) {
            return true;
        }
        String pseudoId = FlipboardManager.instance.randomSeed;
        // Other rates are scaled by 1000 and truncated before being passed along with the device's
        // randomSeed: 0.25 gives 250, and 0.0004 gives 0.
        return PseudoRandom.isSelected(0, pseudoId, 1000, 1, (int) (sampleRate * 1000f));
    }

    public static void recordDuration(String name, long duration) {
        if (!shouldSample()) return;
        // Milliseconds to fractional seconds: 1500 gives 1.5.
        double seconds = (double) duration / 1000;
        try {
            UsageEventV1 event = new UsageEventV1("performance");
            ArrayList<FLObject> metrics = new ArrayList<>(1);
            metrics.add(createMetric(name, seconds, false));

            event.putData("metrics", metrics);
            // The current sample rate travels with the event alongside the metric.
            event.putData("sample", getSampleRate());
            event.enqueue();
        } catch (Exception e) {
            log.warning(e.toString());
        }
    }

    /**
     * Records how long a timed operation took, in milliseconds, as a performance metric.
     */
    public static void submitTiming(String name, long durationMillis) {
        recordDuration(name, durationMillis);
    }

    /**
     * Counts one occurrence of something that should not happen, such as "unwanted.usage_file_invalid".
     */
    public static void report(String name) {
        recordCount(name);
    }

    public static void recordCount(String name) {
        if (!shouldSample()) return;
        try {
            UsageEventV1 event = new UsageEventV1("performance");
            ArrayList<FLObject> metrics = new ArrayList<>(1);
            // Each count is a metric of value 1 marked for sum aggregation.
            metrics.add(createMetric(name, 1, true));

            event.putData("metrics", metrics);
            event.putData("sample", getSampleRate());
            event.enqueue();
        } catch (Exception e) {
            log.warning(e.toString());
        }
    }

    public static FLObject createMetric(String name, Number value, boolean commit) {
        FLObject metric = new FLObject();
        metric.set("name", name);
        metric.set("value", value);
        // Within this class, recordCount passes true and recordDuration false, so only counts
        // carry an aggregation field.
        if (commit) {
            metric.set("aggregation", "sum");
        }
        return metric;
    }
}
