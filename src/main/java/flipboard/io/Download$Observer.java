/*
 * Observer that carries a priority. Changing the priority makes the download it is registered on
 * recompute its own priority, which DownloadManager uses to order the queue and to decide whether
 * a download may use mobile data.
 */
package flipboard.io;

import flipboard.util.Observer;

/**
 * An observer of a Download with a priority. The download runs at the highest priority of its
 * observers: above 25 it may use mobile data, at 100 or more a failed run is tried again.
 */
public abstract class Download$Observer implements Observer<Object, Object, Object> {
    int priority;

    /**
     * The download observed, set while registered.
     */
    Download download;

    /**
     * Setting the same value does nothing. The download is read once into a local, so the check
     * and the call use the same object.
     */
    public void setPriority(int priority) {
        if (this.priority != priority) {
            this.priority = priority;
            Download d = download;
            if (d != null) {
                d.recalculatePriority();
            }
        }
    }
}
