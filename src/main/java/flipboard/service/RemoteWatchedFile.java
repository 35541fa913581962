/*
 * Keeps one server file in sync with a copy on disk. start() reads the copy in the app-private
 * "static" directory, or the asset of the same name when none is stored, and publishes it. A
 * Flap$StaticFileRequest then writes any newer version to that same file and answers through
 * notifyResult, notifyFailure or notifyUnavailable. Every published version reaches all observers
 * through onFileLoaded, and an observer added later gets the current bytes at once. The loading
 * flag, guarded by this object's lock, allows only one request at a time, and each of the three
 * callbacks clears it.
 */
package flipboard.service;

import android.content.Context;

import flipboard.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A static file of the server (config.json, services.json ...) kept in the app's "static"
 * directory. On start the stored copy (or the copy bundled in the assets) is handed to the
 * observers, then the server is asked for a newer one; each new version is handed on again.
 */
public class RemoteWatchedFile implements Flap$StaticFileObserver {
    public interface Observer {
        /**
         * The file's content; fromCache is true for the stored or bundled copy.
         */
        void onFileLoaded(String name, byte[] bytes, boolean fromCache);

        void onFileFailed(String error);

        /**
         * The server is down for maintenance.
         */
        void onFileMaintenance(String reason);
    }

    static final Log log = Log.getLog("static files");

    final FlipboardManager manager;
    public final String name;
    /**
     * The request writes downloads to this file, and notifyResult reads it back from here.
     */
    final File file;
    /** True once content is available through getData. */
    public volatile boolean ready;
    /**
     * Volatile, so a thread that reads data or ready sees bytes published on another thread.
     */
    private volatile byte[] data;
    /**
     * Set only when start() fell back to the asset and the read succeeded. While it is true,
     * notifyResult re-reads the file even on an unchanged result, so the server copy replaces the
     * asset.
     */
    private volatile boolean bundled;
    /** Set to drop the stored copy on the next update, so the whole file is loaded again. */
    public volatile boolean forceReload;
    /**
     * Guarded by synchronized(this). It is true from update() until notifyResult, notifyFailure or
     * notifyUnavailable runs.
     */
    private boolean loading;
    /**
     * Copy-on-write, so observers can be added or removed while setData or a notify method is
     * iterating over the list.
     */
    private final List<Observer> observers = new CopyOnWriteArrayList<>();

    RemoteWatchedFile(FlipboardManager manager, String name) {
        this.manager = manager;
        this.name = name;
        // getDir creates the private "static" directory if it is missing.
        this.file = new File(manager.appContext.getDir("static", Context.MODE_PRIVATE), name);
    }

    /**
     * Hands out the stored copy, then asks the server for the current one.
     */
    final void start() {
        byte[] cached = null;
        try {
            if (file.exists()) {
                cached = readFully(new FileInputStream(file));
            } else {
                cached = readFully(manager.appContext.getAssets().open(name));
                bundled = true;
            }
        } catch (IOException e) {
            log.info("no stored copy of %s", name);
        }
        if (cached != null) {
            setData(cached, true);
        }
        // Runs even when a copy was just published, so a newer server version can replace it.
        refresh();
    }

    /**
     * The observer is added before data is read, so a concurrent setData cannot be missed. The
     * observer may then receive the same bytes twice.
     */
    public final void addObserver(Observer observer) {
        observers.add(observer);
        byte[] bytes = data;
        if (ready && bytes != null) {
            observer.onFileLoaded(name, bytes, true);
        }
    }

    public final void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    /**
     * Null until the first setData.
     */
    public final byte[] getData() {
        return data;
    }

    /**
     * True while the content is the copy bundled with the app rather than one from the server.
     */
    final boolean isBundled() {
        return bundled;
    }

    /**
     * Asks the server for a newer version; the stored copy's ETag and date make an unchanged file
     * cost nothing.
     */
    public final void refresh() {
        update(false);
    }

    /**
     * Asks the server for the file, through the HTTP cache when useCache is set.
     */
    public final void update(boolean useCache) {
        // Check and set under the lock. A call made while a request is in flight returns at once,
        // and its useCache choice is dropped.
        synchronized (this) {
            if (loading) {
                return;
            }
            loading = true;
        }
        // The flag is cleared here, so only one request uses it. If that request fails, the stored
        // file stays deleted and the next start() falls back to the asset.
        if (forceReload) {
            forceReload = false;
            file.delete();
        }
        // The request gets the bare file name as its url with formatUrl set, the target file, and
        // this object as its observer. Its result arrives later through the notify methods.
        Flap$StaticFileRequest request = new Flap$StaticFileRequest(manager, manager.user, useCache);
        request.url = name;
        request.formatUrl = true;
        request.file = file;
        request.observer = this;
        request.enqueue();
    }

    /**
     * Called on the caller's thread. ready is set after data, so a reader that sees ready also
     * sees the bytes.
     */
    private void setData(byte[] bytes, boolean fromCache) {
        data = bytes;
        ready = true;
        for (Observer observer : observers) {
            observer.onFileLoaded(name, bytes, fromCache);
        }
    }

    @Override
    public void notifyResult(boolean changed) {
        synchronized (this) {
            // loading is cleared first, so an observer that reacts to the new data can call update
            // again.
            loading = false;
        }
        // The file is read again in three cases: the server reports a change, nothing has been
        // published yet (start found no copy), or only the asset was published.
        if (changed || data == null || bundled) {
            try {
                byte[] bytes = readFully(new FileInputStream(file));
                // bundled is cleared only after a successful read. After a failed read it stays
                // set, so the next result retries the read.
                bundled = false;
                setData(bytes, false);
            } catch (IOException e) {
                // A read failure is reported the same way as a request failure. Clearing loading a
                // second time has no effect.
                notifyFailure("couldn't read " + file + ": " + e);
            }
        }
    }

    @Override
    public void notifyFailure(String message) {
        synchronized (this) {
            loading = false;
        }
        log.warning("loading %s failed: %s", name, message);
        for (Observer observer : observers) {
            observer.onFileFailed(message);
        }
    }

    @Override
    public void notifyUnavailable(String reason) {
        // Unlike notifyFailure, nothing is logged here; observers only get onFileMaintenance.
        synchronized (this) {
            loading = false;
        }
        for (Observer observer : observers) {
            observer.onFileMaintenance(reason);
        }
    }

    /**
     * Copies 4096 bytes per pass and stops at the first read that returns 0 or less. The stream is
     * closed in every case, including on error.
     */
    private static byte[] readFully(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
