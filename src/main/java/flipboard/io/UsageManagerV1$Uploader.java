/*
 * Background thread that turns queued usage events into per-user JSON files on disk and posts
 * finished files to the usage endpoint. Events wait in a singly linked queue that run() reads
 * under the owner's monitor. run() takes one event per pass and appends it to a current file. When
 * an upload is requested and the queue is empty, run() walks the pending-N.json files in index
 * order, uploading and deleting each. flushCurrentFile closes the JSON envelope and renames the
 * current file to the next pending index, and requestUpload wakes the loop. File state (writer,
 * counts, pendingBytes) lives on the owner and is changed under the uploader's own lock, while the
 * queue and the upload flags use the owner's lock.
 */
package flipboard.io;

import android.os.Process;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.util.Format;
import flipboard.util.HttpUtil;
import flipboard.util.JavaUtil;
import flipboard.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.UUID;

public final class UsageManagerV1$Uploader extends Thread {
    final UsageManagerV1 owner;
    /**
     * Oldest queued event; events are chained through their next field and removed from here by
     * run().
     */
    UsageEventV1 queueHead;
    /**
     * Newest queued event; run() clears it when it removes the last event, so both ends read as
     * empty.
     */
    UsageEventV1 queueTail;
    /**
     * Set by requestUpload and consumed (reset to false) by run() once the event queue is empty.
     */
    boolean uploadRequested;
    /**
     * Lets an upload pass ignore open connections and on-demand mobile networks; reset after each
     * pass.
     */
    boolean forceUpload;

    /**
     * Does nothing when there are no pending files. Otherwise a forced request always counts,
     * while a normal one is dropped while the network manager is paused. It wakes one thread
     * waiting on the owner's monitor so run() re-checks its flags.
     */
    final void requestUpload(boolean force) {
        synchronized (owner) {
            if (owner.pendingFileCount > 0) {
                uploadRequested = force || !NetworkManager.instance.isPaused();
                forceUpload = force;
                owner.notify();
            }
        }
    }

    /**
     * No-op when the current file holds no events. Otherwise it appends the escaped closing of the
     * usageData array and envelope, closes the writer, and renames the file to the next pending
     * index, so the next event starts a fresh file with a new header.
     */
    final synchronized void flushCurrentFile() {
        if (owner.currentEventCount > 0) {
            try {
                // The writer can be closed while events exist, e.g. when the constructor recovered
                // a non-empty current file, so reopen it and seek to the end to append.
                if (owner.currentWriter == null) {
                    owner.currentWriter = new RandomAccessFile(owner.currentFile, "rw");
                    owner.currentWriter.seek(owner.currentWriter.length());
                }
                RandomAccessFile writer = owner.currentWriter;
                long now = System.currentTimeMillis();
                ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
                // Time is written as seconds.millis; e.g. now = 1234005 ms gives
                // "endTime":1234.005, with %03d keeping the leading zeros.
                new UTF8StreamWriter(bos).writeFormatted("],\"endTime\":%d.%03d}", Long.valueOf(now / 1000), Long.valueOf(now % 1000));
                writeEscaped(writer, bos.toByteArray());
                owner.currentWriter.close();
                owner.currentWriter = null;
                // Measured after close so the closing bytes are counted; trimming and uploads
                // later subtract this same size.
                owner.pendingBytes += owner.currentFile.length();
                // The post-increment reserves the index: with 3 pending files this becomes
                // pending-3.json and the count becomes 4.
                owner.currentFile.renameTo(new File(owner.usageDir, Format.format("pending-%d.json", Integer.valueOf(owner.pendingFileCount++))));
                // A zero count makes the next event write a new header.
                owner.currentEventCount = 0;
            } catch (IOException e) {
                Log.main.logException(e);
            }
        }
    }

    /**
     * Above 5 MiB (5242880 bytes) of pending data, deletes pending files from index 0 upward until
     * at most 3932160 bytes remain, skipping indexes with no file. E.g. six 1,000,000-byte files:
     * deleting pending-0, 1 and 2 leaves 3,000,000 and stops.
     */
    private synchronized void trimPendingFiles() {
        if (owner.pendingBytes > 5242880) {
            long originalPendingLength = owner.pendingBytes;
            for (int i = 0; i <= owner.pendingFileCount; i++) {
                if (owner.pendingBytes <= 3932160) {
                    break;
                }
                File pf = new File(owner.usageDir, Format.format("pending-%d.json", Integer.valueOf(i)));
                if (pf.exists()) {
                    UsageManagerV1.log.info("trimming: %s", pf);
                    owner.pendingBytes -= pf.length();
                    pf.delete();
                }
            }
            UsageManagerV1.log.info("trimmed %,d bytes", Long.valueOf(originalPendingLength - owner.pendingBytes));
        }
    }

    @Override
    public final void run() {
        // Writing and uploading run at the lowest thread priority.
        Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
        NetworkManager networkManager = NetworkManager.instance;
        while (true) {
            try {
                // Checked without the lock so the synchronized trim is only entered when over the
                // limit.
                if (owner.pendingBytes > 5242880) {
                    owner.uploader.trimPendingFiles();
                }
                UsageEventV1 e = null;
                boolean shouldUpload = false;
                synchronized (owner) {
                    // Wakes callers of awaitQueueDrained so they re-check the queue after the
                    // previous pass.
                    owner.notifyAll();
                    // Blocks until an event is queued or an upload is requested; a queued event is
                    // handled before an upload request.
                    while (true) {
                        if (queueHead == null) {
                            if (uploadRequested) {
                                break;
                            }
                            owner.wait();
                        } else {
                            break;
                        }
                    }
                    // Pops one event per pass. The upload flag is taken only when the queue is
                    // empty, so queued events reach disk before an upload pass starts.
                    e = queueHead;
                    if (queueHead != null) {
                        queueHead = e.next;
                        if (queueHead == null) {
                            queueTail = null;
                        }
                        shouldUpload = false;
                    } else {
                        shouldUpload = uploadRequested;
                        uploadRequested = false;
                    }
                }
                if (e != null) {
                    synchronized (this) {
                        // An event from a different user closes the previous user's file and
                        // switches to current-<userId>.json, so each file carries one user's
                        // events.
                        if (!e.userId.equals(owner.currentUserId)) {
                            flushCurrentFile();
                            owner.currentUserId = e.userId;
                            owner.currentFile = new File(owner.usageDir, "current-" + owner.currentUserId + ".json");
                        }
                        if (owner.currentWriter == null) {
                            owner.currentWriter = new RandomAccessFile(owner.currentFile, "rw");
                            owner.currentWriter.seek(owner.currentWriter.length());
                        }
                        RandomAccessFile writer = owner.currentWriter;
                        // The first event of a file writes the envelope header: the user id
                        // unquoted, device id, a random message id, begin and create times as
                        // seconds.millis, a UTC timestamp, offset, locale and version, then opens
                        // the usageData array.
                        if (owner.currentEventCount == 0) {
                            String userId = e.userId;
                            long now = System.currentTimeMillis();
                            String timestamp = null;
                            // SimpleDateFormat is not thread-safe, so the shared static formatter
                            // is used under its own lock.
                            synchronized (UsageManagerV1.utcDateFormat) {
                                timestamp = UsageManagerV1.utcDateFormat.format(new Date());
                            }
                            ByteArrayOutputStream bos = new ByteArrayOutputStream(10240);
                            UTF8StreamWriter w = new UTF8StreamWriter(bos);
                            // The json= prefix makes the file a form field, matching the
                            // form-encoded upload body and the 5-character skip in validateFile.
                            w.writeFormatted("json={\"userId\":%s,", userId);
                            w.writeFormatted("\"deviceId\":\"%s\",", owner.deviceId);
                            w.writeFormatted("\"messageId\":\"%s\",", UUID.randomUUID().toString());
                            w.writeFormatted("\"beginTime\":%d.%03d,", Long.valueOf(now / 1000), Long.valueOf(now % 1000));
                            w.writeFormatted("\"createTime\":%d.%03d,", Long.valueOf(now / 1000), Long.valueOf(now % 1000));
                            w.writeFormatted("\"timestamp\":\"%s\",", timestamp);
                            w.writeFormatted("\"utcOffset\":%d,", Integer.valueOf(owner.utcOffsetHours));
                            w.writeFormatted("\"locale\":\"%s\",", owner.locale);
                            w.writeFormatted("\"version\":\"%s\",", owner.appVersion);
                            w.writeFormatted("\"usageData\":[");
                            writeEscaped(writer, bos.toByteArray());
                        } else {
                            // 44 is a comma, separating this event from the previous one in the
                            // array.
                            writer.write(44);
                        }
                        owner.currentEventCount++;
                        writeEscaped(writer, e.toJsonBytes());
                        // The count is incremented before this check, so a file is closed out
                        // after its 101st event.
                        if (owner.currentEventCount > 100) {
                            flushCurrentFile();
                        }
                    }
                }
                if (shouldUpload) {
                    // Walks pending indexes from 0. Reaching pendingFileCount resets it to 0, so
                    // the next flush after a full pass starts again at pending-0.json. An early
                    // break leaves the count unchanged, so the files left over keep their names.
                    for (int i = 0; i <= owner.pendingFileCount; i++) {
                        synchronized (this) {
                            // Checked under the uploader lock because flushCurrentFile raises the
                            // count under the same lock.
                            if (i == owner.pendingFileCount) {
                                owner.pendingFileCount = 0;
                                break;
                            }
                        }
                        File pf = new File(owner.usageDir, Format.format("pending-%d.json", Integer.valueOf(i)));
                        if (pf.exists()) {
                            boolean force = forceUpload;
                            // Ends the pass when the network isn't usable, or, unless forced, when
                            // other connections are open or the network is on-demand mobile; the
                            // remaining files wait for a later request.
                            if (!networkManager.isUsable()
                                    || networkManager.openConnections.get() != 0 && !force
                                    || !force && networkManager.isOnDemandMobile()) {
                                break;
                            }
                            try {
                                uploadFile(pf);
                                // Bytes are subtracted and the file deleted only after uploadFile
                                // returns, so a failed file stays for the next pass.
                                owner.pendingBytes -= pf.length();
                                pf.delete();
                                owner.lastUploadTime = System.currentTimeMillis();
                                // Persisted so the constructor can restore lastUploadTime.
                                owner.settingsPrefs.edit().putLong("uploadTime", owner.lastUploadTime).apply();
                            } catch (IOException uploadError) {
                                UsageManagerV1.log.info("usage: upload failed: %s", pf);
                                // A failed upload ends the pass, leaving this file and the later
                                // ones in place.
                                break;
                            }
                        }
                    }
                    forceUpload = false;
                }
                synchronized (owner) {
                    // Wakes awaitQueueDrained callers once the event has been written.
                    owner.notifyAll();
                }
            } catch (InterruptedException e) {
                // An interrupt during a wait ends the thread.
                return;
            } catch (Throwable t) {
                // Any other error is logged and the loop goes on to the next pass.
                UsageManagerV1.log.logException(t);
            }
        }
    }

    /**
     * Posts one pending file and throws IOException on any non-200 status, which run() treats as a
     * failed upload.
     */
    private void uploadFile(File pf) throws IOException {
        String url;
        // Monitoring mode posts to a base URL from preferences plus /usagemonitor, with the user
        // id ("0" when there is no user), the device id and URL-encoded device info as query
        // parameters.
        if (UsageManagerV1.isRedirectForMonitoring()) {
            Flap flap = FlipboardManager.instance;
            url = flap.manager.sharedPreferences.getString("usage_redirect_monitor_baseurl", "http://usage-monitor.example:8080") + "/usagemonitor";
            StringBuilder sb = new StringBuilder(128);
            sb.append(url);
            User user = flap.manager.user;
            sb.append(Format.format("?userid=%s&deviceid=%s&device=%s",
                    String.valueOf(user == null ? "0" : user.uid),
                    flap.manager.deviceId,
                    HttpUtil.urlEncode(flap.getDeviceInfo())));
            url = flap.appendParams(sb);
        } else {
            url = FlipboardManager.instance.getUrl("/v1/usage/up", null, new Object[0]);
        }
        if (UsageManagerV1.log.enabled) {
            UsageManagerV1.dumpFile("upload", pf);
        }
        if (FlipboardManager.instance.validateUsage) {
            owner.validateFile(pf);
        }
        String debugUsageHost = UsageManagerV1.getUsageHost();
        if (debugUsageHost != null && !UsageManagerV1.isRedirectForMonitoring()) {
            int pos = url.indexOf("://");
            url = url.substring(0, pos + 3) + debugUsageHost + url.substring(url.indexOf('/', pos + 3));
        }
        // The whole file is read into one array sized from its length.
        byte[] data = new byte[((int) pf.length())];
        FileInputStream in = new FileInputStream(pf);
        try {
            // Loops until the array is full, since read may return fewer bytes than asked.
            for (int ofs = 0; ofs < data.length; ofs += in.read(data, ofs, data.length - ofs)) {
            }
        } finally {
            in.close();
        }
        // Data is deflated only for the normal endpoint.
        if (!UsageManagerV1.isRedirectForMonitoring()) {
            data = JavaUtil.deflate(data);
        }
        Response response = NetworkManager.instance.executeRequest(NetworkManager.instance.newRequestBuilder().url(url).method("POST", RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), data)).header("Content-Encoding", "deflate").build(), false);
        if (response.code() != 200) {
            throw new IOException("unexpected response: " + response.code() + ", " + url);
        }
        // The response body is read to its end and discarded before closing.
        InputStream responseIn = NetworkManager.instance.wrapResponseStream(response);
        try {
            // consume response
            while (responseIn.read() >= 0) {
            }
        } finally {
            responseIn.close();
        }
    }

    UsageManagerV1$Uploader(UsageManagerV1 owner) {
        super("usage uploader");
        this.owner = owner;
    }

    /**
     * Blocks the caller until run() has taken every queued event, waking on the notifyAll calls in
     * run(). An interrupt ends the wait early and is not rethrown.
     */
    final void awaitQueueDrained() {
        synchronized (owner) {
            try {
                while (queueHead != null) {
                    owner.wait();
                }
            } catch (InterruptedException e) {
            }
        }
    }

    // Percent-escapes '%', '&' and bytes outside printable ASCII so the data can be posted form-encoded
    private static void writeEscaped(RandomAccessFile writer, byte[] jsonLine) throws IOException {
        // Runs of plain bytes are copied in one write. E.g. "a%b" becomes "a%25b", a newline
        // becomes "%0a", and a UTF-8 byte 0xC3 becomes "%c3".
        int lastWritten = 0;
        int len = jsonLine.length;
        for (int i = 0; i < len; i++) {
            // Masking maps the signed byte to 0–255, so bytes above 127 fall in the escaped range.
            int c = jsonLine[i] & 0xff;
            if (c == '%' || c == '&' || c < 32 || c >= 127) {
                if (i > lastWritten) {
                    writer.write(jsonLine, lastWritten, i - lastWritten);
                }
                writer.write('%');
                writer.write("0123456789abcdef".charAt(c >> 4 & 0xf));
                writer.write("0123456789abcdef".charAt(c & 0xf));
                lastWritten = i + 1;
            }
        }
        if (lastWritten < len) {
            writer.write(jsonLine, lastWritten, len - lastWritten);
        }
    }
}
