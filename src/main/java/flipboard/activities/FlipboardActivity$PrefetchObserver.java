/*
 * Download observer used by prefetchImages. Once a download ends, it stops observing the download
 * and releases it.
 */
package flipboard.activities;

import flipboard.io.Download;
import flipboard.io.Download$Observer;
import flipboard.io.Download$Status;

/**
 * Holds a prefetched image download until it has finished, then gives it back.
 */
class FlipboardActivity$PrefetchObserver extends Download$Observer {

    @Override
    public void notify(Object sender, Object status, Object data) {
        // Ready, Failed and Timeout all end the download. Any other status leaves the observer
        // attached.
        if (status == Download$Status.Ready || status == Download$Status.Failed || status == Download$Status.Timeout) {
            Download download = (Download) sender;
            download.removeObserver(this);
            download.release();
        }
    }
}
