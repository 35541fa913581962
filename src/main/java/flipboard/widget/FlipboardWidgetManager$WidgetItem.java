/*
 * Wraps one feed item chosen for a widget together with the URLs of its main image and an author
 * avatar, and counts how many of those still need downloading. The manager checks isDownloadReady
 * while choosing, then waitForImages blocks the picking thread while the item observes its
 * downloads. As each download finishes, notify lowers the count and wakes the waiter.
 * loadBitmapHandle turns a downloaded URL into a bitmap handle.
 */
package flipboard.widget;

import flipboard.io.BitmapManager;
import flipboard.io.BitmapManager$Handle;
import flipboard.io.Download;
import flipboard.io.Download$Observer;
import flipboard.io.Download$Status;
import flipboard.io.DownloadManager;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;

class FlipboardWidgetManager$WidgetItem extends Download$Observer {
    final FeedItem item;
    final String imageUrl;
    final String authorImageUrl;
    /**
     * Number of image URLs still awaited, 0 to 2; set in the constructor and lowered by notify.
     */
    int pendingCount;
    final FeedItem referrer;

    FlipboardWidgetManager$WidgetItem(FeedItem feedItem) {
        this.item = feedItem;
        FeedItem firstReferrer = feedItem.referredByItems != null && feedItem.referredByItems.size() > 0 ? feedItem.referredByItems.get(0) : null;
        this.referrer = firstReferrer;
        String url = feedItem.getImageUrl();
        if (url != null) {
            this.imageUrl = url;
            ++this.pendingCount;
        } else {
            this.imageUrl = null;
        }
        // An item's own avatar is used only when the item also names an author; otherwise the
        // first referring item's avatar is tried.
        if (feedItem.authorDisplayName != null && feedItem.authorImage != null) {
            this.authorImageUrl = feedItem.authorImage.getSmallestUrl();
            ++this.pendingCount;
        } else if (this.referrer != null && this.referrer.authorImage != null) {
            this.authorImageUrl = this.referrer.authorImage.getSmallestUrl();
            ++this.pendingCount;
        } else {
            this.authorImageUrl = null;
        }
    }

    static boolean isDownloadReady(String url) {
        boolean ready = false;
        // On on-demand mobile data or with no usable network, only an image already downloaded
        // counts as ready; otherwise the image is assumed fetchable and true is returned.
        if (NetworkManager.instance.isOnDemandMobile() || !NetworkManager.instance.isUsable()) {
            Download download = DownloadManager.instance.getDownload(url, false, false);
            try {
                ready = download.isReady();
                return ready;
            }
            finally {
                download.release();
            }
        }
        return true;
    }

    static BitmapManager$Handle loadBitmapHandle(String url) {
        BitmapManager$Handle handle = null;
        if (url != null) {
            Download download = DownloadManager.instance.getDownload(url, false, false);
            // A download that is not ready is released here and null is returned, as it is for a
            // null URL.
            if (download.isReady()) {
                handle = BitmapManager.instance.getHandle(download, false);
            } else {
                download.release();
                handle = null;
            }
        }
        return handle;
    }

    @Override
    public void notify(Object observed, Object message, Object argument) {
        synchronized (this) {
            Download download = (Download) observed;
            Download$Status status = (Download$Status) message;
            // Any status past Loading counts as finished, whether the download succeeded or not.
            if (status.ordinal() > Download$Status.Loading.ordinal()) {
                --this.pendingCount;
                this.notify();
            }
            return;
        }
    }

    final synchronized boolean waitForImages(long waitForReadyTime) {
        if (this.pendingCount == 0) {
            return true;
        }
        this.setPriority(50);
        Download imageDownload = null;
        Download authorImageDownload = null;
        if (this.imageUrl != null) {
            imageDownload = DownloadManager.instance.getDownload(this.imageUrl, true, false);
            imageDownload.addObserver(this);
        }
        if (this.authorImageUrl != null) {
            authorImageDownload = DownloadManager.instance.getDownload(this.authorImageUrl, true, false);
            authorImageDownload.addObserver(this);
        }
        try {
            // wait releases this lock so notify can run; the one-second timeout makes the loop
            // recheck the deadline and the network.
            long waitUntil = System.currentTimeMillis() + waitForReadyTime;
            while (this.pendingCount > 0 && System.currentTimeMillis() < waitUntil && NetworkManager.instance.isUsable()) {
                this.wait(1000L);
            }
            // The result comes from the downloads' state, not from pendingCount, so a timeout
            // still succeeds if both images are ready.
            return (imageDownload == null || imageDownload.isReady()) && (authorImageDownload == null || authorImageDownload.isReady());
        }
        catch (InterruptedException interruptedException) {
            FlipboardWidgetManager.log.error(interruptedException);
            return false;
        }
        finally {
            // Observers are removed and the downloads requested above are released on every exit
            // path.
            if (imageDownload != null) {
                imageDownload.removeObserver(this);
                imageDownload.release();
            }
            if (authorImageDownload != null) {
                authorImageDownload.removeObserver(this);
                authorImageDownload.release();
            }
        }
    }
}
