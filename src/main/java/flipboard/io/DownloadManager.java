/*
 * Shared file cache and fetcher for URLs. getDownload hands out one reference-counted Download per
 * URL, found Ready in the cache or scheduled. schedule queues or pauses it, three daemon workers
 * take downloads from the queue in runDownloads, and fetch writes each response to a temporary
 * file that is renamed into place before the cache is trimmed. The downloads map and the queue
 * each have their own lock; cachedBytes and cachedFileCount change on the manager's monitor. A
 * network observer wakes the workers and resumes paused downloads when the network returns.
 */
package flipboard.io;

import android.content.Context;
import android.content.SharedPreferences;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.util.Observer;
import flipboard.util.SharedJavaUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Downloads URLs into a file cache, one Download per URL shared by all who ask for it. Scheduled
 * downloads wait in a queue ordered by priority (see Download.compareTo) and are run by a few worker
 * threads while the network is available. A download whose priority is 25 or less runs only on WiFi;
 * on mobile data it is paused until an observer with a higher priority comes or WiFi is back.
 * The cache lives in the location and has the size chosen in the settings ("cache_location",
 * "cache_size" in flipboard_settings, read at start); the files least recently used go first when it
 * is full.
 */
public class DownloadManager {
    public static final Log log = Log.getLog("download");

    /**
     * Number of downloads that can run at once, one per worker thread.
     */
    private static final int WORKER_COUNT = 3;

    /**
     * Set by the constructor.
     */
    public static DownloadManager instance;

    /**
     * The downloads by URL, one for each URL someone holds a reference on.
     */
    final Map<String, Download> downloads = new HashMap<String, Download>();

    /**
     * Downloads waiting to run, highest priority first.
     */
    final PriorityQueue<Download> queue = new PriorityQueue<Download>();

    /**
     * True while no download may start.
     */
    boolean paused;

    public final File cacheDirectory;
    public final long maxCacheBytes;
    /**
     * Running totals for the files in cacheDirectory. They are counted at start and kept up to
     * date by fetch and deleteCacheFile; trimCache compares cachedBytes with maxCacheBytes.
     */
    public long cachedBytes;
    public int cachedFileCount;

    /**
     * Sets the shared instance and starts the worker threads.
     */
    public DownloadManager(Context context) {
        instance = this;
        SharedPreferences prefs = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        File root = null;
        // Any value other than "external" selects the internal cache. If external storage is
        // unavailable, getExternalCacheDir returns null and the internal cache is used as well.
        if ("external".equals(prefs.getString("cache_location", "external"))) {
            root = context.getExternalCacheDir();
        }
        if (root == null) {
            root = context.getCacheDir();
        }
        cacheDirectory = new File(root, "downloads");
        cacheDirectory.mkdirs();
        // E.g. "256MB" gives 268435456 bytes.
        maxCacheBytes = parseSize(prefs.getString("cache_size", "128MB"));
        File[] files = cacheDirectory.listFiles();
        if (files != null) {
            for (File f : files) {
                // .tmp files here are left over from fetches that never finished, so they are
                // deleted instead of counted.
                if (f.getName().endsWith(".tmp")) {
                    f.delete();
                } else {
                    cachedBytes += f.length();
                    cachedFileCount++;
                }
            }
        }
        for (int i = 0; i < WORKER_COUNT; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    runDownloads();
                }
            }, "download-" + i);
            // Daemon threads, so they do not keep the process alive; each runs until it is
            // interrupted.
            worker.setDaemon(true);
            worker.start();
        }
        // Without a NetworkManager at this point no network observer is registered. The workers
        // then keep waiting, re-checking every 5 seconds, until NetworkManager.instance exists.
        if (NetworkManager.instance != null) {
            NetworkManager.instance.addStatusObserver(new Observer<NetworkManager, Boolean, Boolean>() {
                @Override
                public void notify(NetworkManager sender, Boolean available, Boolean wifi) {
                    // Only availability is used here; WiFi is checked again for each download.
                    networkChanged(available);
                }
            });
        }
    }

    /**
     * "128MB" is 128 MiB; an unreadable size means 128 MiB.
     */
    static long parseSize(String size) {
        try {
            // Only an "MB" suffix is understood: a bare number is taken as MiB, and a value such
            // as "1GB" throws and falls back to 128 MiB.
            return Long.parseLong(size.replace("MB", "").trim()) * 1024 * 1024;
        } catch (NumberFormatException e) {
            return 128L * 1024 * 1024;
        }
    }

    /**
     * Returns the download of the URL, with a reference the caller must give back with release. A URL
     * in the cache is Ready at once. With schedule, a download that is not Ready is queued to run
     * (or paused, as its priority and the network say); with reload, a cached copy is dropped and
     * the URL fetched again.
     */
    public Download getDownload(String url, boolean schedule, boolean reload) {
        Download download;
        // Lookup, creation and the reference count change happen under one lock, so two callers
        // asking for the same URL get the same Download.
        synchronized (downloads) {
            download = downloads.get(url);
            if (download == null) {
                download = new Download(this, url);
                downloads.put(url, download);
                // Only a newly created Download checks the disk; an existing one keeps its status.
                File file = cacheFile(url);
                if (file.exists()) {
                    if (reload) {
                        deleteCacheFile(file);
                    } else {
                        // Touching the file marks it as recently used, so trimCache deletes it
                        // last.
                        file.setLastModified(System.currentTimeMillis());
                        download.status = Download$Status.Ready;
                        download.data = new Download$Data(file, file.length(), null);
                    }
                }
            } else if (reload && download.status == Download$Status.Ready && download.data != null) {
                // Reloading an existing Ready download deletes its file and sets it back to
                // Pending, so schedule can queue it. A download in any other state is left as it
                // is.
                deleteCacheFile(download.data.file);
                download.setState(Download$Status.Pending, null);
            }
            // Every call takes one reference, reloads included.
            download.refCount++;
        }
        if (schedule) {
            // Called after leaving the downloads lock, so that lock and the queue lock are not
            // nested here.
            schedule(download);
        }
        return download;
    }

    /**
     * Queues a download that is not ready, loading or queued; one that may not run now is paused.
     */
    void schedule(Download download) {
        Download$Status newStatus;
        synchronized (queue) {
            Download$Status status = download.status;
            // Ready and Loading downloads need no run, and a download already queued is not added
            // twice. Pending, Paused, Timeout and Failed downloads can be queued again.
            if (status == Download$Status.Ready || status == Download$Status.Loading || queue.contains(download)) {
                return;
            }
            // E.g. priority 30 is queued even on mobile data, while priority 10 is queued only on
            // WiFi and is paused otherwise. While paused is set, every download is paused.
            if (!paused && (download.priority > 25 || NetworkManager.instance.isConnectedToWifi())) {
                queue.add(download);
                // Wakes the workers waiting in runDownloads.
                queue.notifyAll();
                newStatus = Download$Status.Scheduled;
            } else {
                newStatus = Download$Status.Paused;
            }
        }
        // observers are notified outside of the queue lock
        download.setState(newStatus, null);
    }

    void networkChanged(boolean available) {
        synchronized (queue) {
            // Wakes the workers so they re-check availability now instead of after their 5-second
            // wait.
            queue.notifyAll();
        }
        if (available) {
            // Only a returning network resumes downloads. A lost network leaves queued downloads
            // in the queue, and the workers wait.
            resumePaused();
        }
    }

    /**
     * Puts the paused downloads that may run now back in the queue.
     */
    private void resumePaused() {
        // Collected under the downloads lock and acted on after it is released, so
        // recalculatePriority runs without that lock held.
        List<Download> pausedDownloads = new ArrayList<Download>();
        synchronized (downloads) {
            for (Download d : downloads.values()) {
                if (d.status == Download$Status.Paused) {
                    pausedDownloads.add(d);
                }
            }
        }
        for (Download d : pausedDownloads) {
            d.recalculatePriority();
        }
    }

    private void runDownloads() {
        while (true) {
            Download download;
            boolean mayRun;
            try {
                synchronized (queue) {
                    // The timed wait catches changes that come without a notify, such as
                    // NetworkManager.instance appearing.
                    while (paused || queue.isEmpty() || NetworkManager.instance == null || !NetworkManager.instance.isAvailableForUse()) {
                        queue.wait(5000);
                    }
                    // Highest priority first; the wait loop has made sure the queue is not empty.
                    download = queue.poll();
                    // The WiFi rule is checked again because the network may have changed since
                    // the download was queued. A low-priority download taken off the queue on
                    // mobile data is paused instead of run.
                    mayRun = download.priority > 25 || NetworkManager.instance.isConnectedToWifi();
                }
            } catch (InterruptedException e) {
                // An interrupt ends this worker for good; the other workers keep running.
                return;
            }
            if (mayRun) {
                // States are set outside the queue lock, so observers are notified without it
                // held.
                download.setState(Download$Status.Loading, null);
                fetch(download);
            } else {
                download.setState(Download$Status.Paused, null);
            }
        }
    }

    /**
     * Fetches the URL into the cache and sets the download Ready, Timeout, Paused (the network went
     * away) or Failed.
     */
    private void fetch(Download download) {
        NetworkManager network = NetworkManager.instance;
        File file = cacheFile(download.url);
        // The worker's thread id in the temporary name keeps workers from sharing a temporary
        // file.
        File temp = new File(cacheDirectory, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            Request request = network.newRequestBuilder().url(download.url).build();
            Response response = network.executeRequest(request, false);
            // Any status other than 200 ends as Failed, after the body is closed.
            if (response.code() != 200) {
                response.body().close();
                log.info("download failed, %d %s: %s", response.code(), response.message(), download.url);
                download.setState(Download$Status.Failed, null);
                return;
            }
            // OkHttp reports -1 when the length is unknown, so progress is updated only when the
            // length is known.
            long total = response.body().contentLength();
            String contentType = response.header("Content-Type");
            in = network.wrapResponseStream(response);
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            long read = 0;
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
                read += n;
                if (total > 0) {
                    // E.g. 4096 of 16384 bytes read gives a progress of 0.25.
                    download.progress = (float) read / total;
                }
            }
            // Closed before the rename, so the file appears under its cache name only once every
            // byte has been written.
            out.close();
            out = null;
            // A failed rename is handled like any other I/O error: the download ends as Failed.
            if (!temp.renameTo(file)) {
                throw new IOException("cannot rename " + temp + " to " + file);
            }
            // Locked on the manager's monitor, which deleteCacheFile also holds, so the two totals
            // change together.
            synchronized (this) {
                cachedBytes += read;
                cachedFileCount++;
            }
            download.progress = 1f;
            download.setState(Download$Status.Ready, new Download$Data(file, read, contentType));
            // The cache is trimmed after the new file is counted. trimCache keeps the new file as
            // long as its URL is in the downloads map.
            trimCache();
        } catch (SocketTimeoutException e) {
            log.info("download timed out: %s", download.url);
            download.setState(Download$Status.Timeout, null);
        } catch (NetworkManager$NoNetworkException e) {
            // This case ends as Paused instead of Failed.
            download.setState(Download$Status.Paused, null);
        } catch (IOException e) {
            log.info("download failed: %s: %s", download.url, e);
            download.setState(Download$Status.Failed, null);
        } finally {
            SharedJavaUtil.closeQuietly(in);
            SharedJavaUtil.closeQuietly(out);
            // The temporary file is always deleted. After a successful rename it no longer exists,
            // and the call has no effect.
            temp.delete();
        }
    }

    File cacheFile(String url) {
        // The file name is JavaUtil.hash of the URL, so a URL always maps to the same file and
        // cache files can be matched to downloads by name.
        return new File(cacheDirectory, JavaUtil.hash(url));
    }

    /**
     * Locked on the manager, like the updates in fetch. The totals change only when the delete
     * succeeds.
     */
    private synchronized void deleteCacheFile(File file) {
        long length = file.length();
        if (file.delete()) {
            cachedBytes -= length;
            cachedFileCount--;
        }
    }

    /**
     * Deletes the least recently used files until the cache fits its size; files of downloads
     * someone holds are kept.
     */
    void trimCache() {
        // Returns without listing the directory while the cache is within its limit.
        if (cachedBytes <= maxCacheBytes) {
            return;
        }
        File[] files = cacheDirectory.listFiles();
        if (files == null) {
            return;
        }
        // Sorted oldest modification time first. getDownload touches files on cache hits, so this
        // puts the least recently used files first.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long ta = a.lastModified();
                long tb = b.lastModified();
                return ta < tb ? -1 : (ta == tb ? 0 : 1);
            }
        });
        // Names of files whose URL has a Download in the map. These are kept even if the cache
        // then stays over its limit.
        java.util.Set<String> inUse = new java.util.HashSet<String>();
        synchronized (downloads) {
            for (String url : downloads.keySet()) {
                inUse.add(cacheFile(url).getName());
            }
        }
        for (File f : files) {
            // Checked before each file, so deleting stops as soon as the cache fits.
            if (cachedBytes <= maxCacheBytes) {
                break;
            }
            // Temporary files of running fetches are never deleted here.
            if (!f.getName().endsWith(".tmp") && !inUse.contains(f.getName())) {
                deleteCacheFile(f);
            }
        }
    }

    /**
     * Deletes the cached files. With includeInUse, those of downloads someone holds go too.
     */
    public void clearCache(boolean includeInUse) {
        // Without includeInUse, the files of URLs in the downloads map are kept.
        java.util.Set<String> inUse = new java.util.HashSet<String>();
        if (!includeInUse) {
            synchronized (downloads) {
                for (String url : downloads.keySet()) {
                    inUse.add(cacheFile(url).getName());
                }
            }
        }
        File[] files = cacheDirectory.listFiles();
        if (files != null) {
            for (File f : files) {
                // Temporary files are skipped in both modes, so running fetches are left alone.
                if (!f.getName().endsWith(".tmp") && !inUse.contains(f.getName())) {
                    deleteCacheFile(f);
                }
            }
        }
    }

    /**
     * Logs the downloads and the queue.
     */
    public void dumpState() {
        // Each structure is logged under its own lock, one after the other, so the two parts may
        // not match if downloads change in between.
        synchronized (downloads) {
            log.info("%d downloads, cache %s in %d files, paused=%s", downloads.size(), JavaUtil.formatBytes(cachedBytes), cachedFileCount, paused);
            for (Download d : downloads.values()) {
                log.info("  %s refs=%d priority=%d", d, d.refCount, d.priority);
            }
        }
        synchronized (queue) {
            log.info("queue: %s", queue);
        }
    }
}
