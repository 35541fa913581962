package flipboard.io;

import flipboard.util.Log;
import flipboard.util.Observable;

/**
 * A download of a single URL, tracked by the DownloadManager that created it. Observers are notified when the
 * status or the data of the download changes.
 *
 * Downloads are ordered by priority, then by creation time, then by URL.
 */
public class Download extends Observable<Download, Download$Status, Download$Data>
        implements Comparable {

    // number of references held on this download
    int refCount;

    /**
     * The download manager that manages this Download.
     */
    final DownloadManager manager;

    /**
     * The URL used to download data.
     */
    public final String url;

    /**
     * Download progress.
     */
    public float progress;

    /**
     * The priority of the download used to select the next Download to be run.
     */
    int priority;

    /**
     * The time at which the download was created, in milliseconds.
     */
    final long createdTimeMillis;

    /**
     * Current download state.
     */
    Download$Status status;

    /**
     * Data passed to observers along with the status.
     */
    public Download$Data data;

    /**
     * True when release has been called.
     */
    boolean closed;

    /**
     * Higher priority sorts first: a return of -1 when this priority is larger puts it ahead.
     * Equal priorities fall back to the older download, then to URL order, so two distinct
     * downloads compare equal only when all three match.
     */
    @Override
    public int compareTo(Object o) {
        Download d = (Download) o;
        if (priority != d.priority) {
            return priority < d.priority ? 1 : -1;
        } else if (createdTimeMillis != d.createdTimeMillis) {
            return (createdTimeMillis < d.createdTimeMillis ? -1 : 1);
        } else {
            return url.compareTo(d.url);
        }
    }

    Download(DownloadManager manager, String url) {
        assert(url != null);
        this.manager = manager;
        this.url = url;
        this.priority = 0;
        this.createdTimeMillis = System.currentTimeMillis();
        this.status = Download$Status.Pending;
    }

    /*
     * Returns true if the status of this download is Ready.
     */
    public final boolean isReady() {
        return (status == Download$Status.Ready);
    }

    /**
     * Sets the priority to the highest observer priority, or 0 with no observers. Above 25 a
     * download may run on mobile data; at or below it, it waits for WiFi and is paused instead.
     */
    final void recalculatePriority() {
        int maxPriority = 0;

        synchronized(this) {
            if (observers != null) {
                for (Object o : observers) {
                    Download$Observer observer = (Download$Observer) o;
                    maxPriority = (maxPriority < observer.priority ? observer.priority : maxPriority);
                }
            }
        }

        // The queue lock is taken after the lock on this download is released, so the two locks
        // are never held together here.
        DownloadManager manager = this.manager;
        synchronized (manager.queue) {
            // Removal and re-adding is needed because the queue keeps its order by compareTo, and
            // priority feeds that order. Changing the field in place would leave the entry out of
            // order.
            if (manager.queue.remove(this)) {
                // This download is already in the queue. Resort it in the queue.

                this.priority = maxPriority;
                if (this.priority > 25 || NetworkManager.instance.isConnectedToWifi()) {
                    manager.queue.add(this);
                    manager.queue.notifyAll();
                } else {
                    setState(Download$Status.Paused, null);
                }

            } else {
                // This download is not currently in the queue. Reschedule it now if its priority
                // meets the threshold.
                this.priority = maxPriority;
                // Only a Paused download is put back here. A Failed or Timeout download needs the
                // priority of 100 or more handled below.
                if (!manager.paused && status == Download$Status.Paused &&
                        (this.priority > 25 || NetworkManager.instance.isConnectedToWifi())) {
                    manager.queue.add(this);
                    manager.queue.notifyAll();
                    setState(Download$Status.Scheduled, null);
                }
            }
        }

        // Reschedule paused, timed-out or failed downloads when an observer with high priority is present.
        if (maxPriority >= 100 && NetworkManager.instance.isUsable()) {
            synchronized (manager.downloads) {
                switch (this.status) {
                    case Paused:
                    case Timeout:
                    case Failed:
                        setState(Download$Status.Scheduled, null);
                        synchronized (manager.queue) {
                            manager.queue.add(this);
                            manager.queue.notifyAll();
                        }
                        break;
                }
            }
        }
    }

    /**
     * The change test uses reference comparison for data, so passing an equal but distinct object
     * still notifies.
     */
    final void setState(Download$Status status, Download$Data data) {
        boolean changed;
        synchronized(this) {
            changed = (this.status != status || this.data != data);
            this.status = status;
            this.data = data;
        }
        // observers are notified outside of the lock
        if (changed) {
            notifyObservers(status, data);
        }
    }

    /**
     * Observers get the current status and data straight after registering, so they need not wait
     * for the next change.
     */
    public final synchronized void addObserver(Download$Observer observer) {
        super.registerObserver(observer);
        observer.download = this;
        recalculatePriority();
        observer.notify(this, this.status, this.data);
    }

    public final synchronized void removeObserver(Download$Observer observer) {
        super.unregisterObserver(observer);
        observer.download = null;
        recalculatePriority();
    }

    /**
     * A refCount of zero or less is logged rather than thrown, and closed is still set. When the
     * last reference goes, the download is removed from the manager map and the queue, even if
     * observers remain.
     */
    public final void release() {
        DownloadManager manager = this.manager;
        synchronized(manager.downloads) {
            if (refCount <= 0) {
                // This shouldn't happen.
                Log.main.error(new RuntimeException("refcount error: " + this));
                // Try to detect why we get here.
                if (DownloadManager.log.enabled) {
                    DownloadManager.instance.dumpState();
                    BitmapManager.instance.dumpState();
                }
            } else if (--refCount == 0) {
                manager.downloads.remove(url);

                if (hasObservers()) {
                    DownloadManager.log.info("%d observers on close: %s", observers.length, url);
                }

                synchronized(manager.queue) {
                    manager.queue.remove(this);
                }
            }
        }
        closed = true;
    }

    @Override
    public String toString() {
        return "download[" + url + "," + status + "]";
    }
}
