/*
 * Uploads usage events as a POST form field and keeps any that fail in a local file until the
 * network returns. Subclasses supply the serialization, URL and the event metadata getters; most
 * getters here return null or 0 by default. upload serializes a batch and queues a Volley request.
 * Its error callback appends the batch to the cache file, and networkBecameAvailable reads,
 * deletes and re-uploads that file.
 */
package flipboard.usage;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import flipboard.util.SharedAndroidUtil;
import flipboard.util.SharedJavaUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UsageManager {
    private final File usageCacheFile;
    private final Context context;

    private final RequestQueue requestQueue;

    private final int utcOffsetMinutes;

    private boolean china;

    protected UsageManager(Context context) {
        this.context = context;

        BasicNetwork network = new BasicNetwork(new HurlStack());
        // The do-nothing cache makes every usage request go to the network. The queue is started
        // here so requests are sent as soon as they are added.
        requestQueue = new RequestQueue(new DoNothingCache(), network);
        requestQueue.start();

        china = false;
        Calendar calendar = Calendar.getInstance();
        int offsetMillis = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        // Adds the zone and daylight offsets and converts them from milliseconds to whole minutes.
        // For example, +5:30 is 19800000 ms, which gives 330.
        this.utcOffsetMinutes = offsetMillis/60/1000;

        usageCacheFile = new File(context.getCacheDir(), "usage-events.json");
    }

    public void submit(final UsageEvent event) {
        upload(Collections.singletonList(event));
    }

    public void submit(final List<UsageEvent> events) {
        upload(events);
    }

    /**
     * The whole list is sent as one JSON string. The events are kept so that a failure can cache
     * exactly this batch; the response body is not used.
     */
    void upload(final List events) {
        final String body = serialize(events);
        final String url = getUsageUrl();

        // method 1 is POST
        requestQueue.add(new StringRequest(1, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // the response is ignored
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed re-upload of cached events is cached again, so events are kept
                        // until one upload succeeds.
                        addToCache(events);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The serialized batch is sent as the form field "data".
                params.put("data", body);
                return params;
            }
        });
    }

    /**
     * Opens the file in append mode and writes each event as its own JSON value, then one newline
     * per batch. It is synchronized with getAndEmptyCache so an append cannot interleave with a
     * read-and-delete.
     */
    synchronized void addToCache(List events) {
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(usageCacheFile, true);

            for (Object event : events) {
                serialize(event, out);
            }

            out.write('\n');
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

                SharedJavaUtil.closeQuietly(out);
        }
    }

    /**
     * Returns an empty list when no cache file exists.
     */
    synchronized List<HashMap> getAndEmptyCache() {
        List<HashMap> results = Collections.emptyList();

        if (usageCacheFile.exists()) {
            FileInputStream in = null;

            try {
                in = new FileInputStream(usageCacheFile);
                results = readValues(in);
                // The file is deleted only after readValues returns, so a read that throws leaves
                // it in place.
                usageCacheFile.delete();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {

                SharedJavaUtil.closeQuietly(in);
            }
        }

        return results;
    }

    public void networkBecameAvailable() {
        // Whatever was cached is uploaded as one new batch; if that fails, the error handler
        // writes it back to the cache.
        upload(getAndEmptyCache());
    }

    public abstract String serialize(Object values);

    public abstract void serialize(Object values, OutputStream outputStream);

    public abstract List<HashMap> readValues(InputStream inputStream);

    public abstract UsageEvent$ProductType getProductType();

    public String getUDID() {
        return null;
    }

    public String getSessionId() {
        return null;
    }

    public int getUserId() {
        return 0;
    }

    public int getUtcOffsetMinutes() {
        return utcOffsetMinutes;
    }

    public String getVersion() {
        return SharedAndroidUtil.getVersionName(context);
    }

    public String getAppMode() {
        return null;
    }

    public String getActivatedVersion() {
        return null;
    }

    public String getRunningExperiments() {
        return null;
    }

    public boolean isChina() {
        return china;
    }

    public void setChina(boolean china) {
        this.china = china;
    }

    public String getContentGuideEdition() {
        return null;
    }

    public String getUsageUrl() {
        return null;
    }

    public String getNetworkOperatorName() {
        return null;
    }

    public String getNetwork() {
        return null;
    }
}
