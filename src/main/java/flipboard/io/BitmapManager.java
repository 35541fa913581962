/*
 * Creates BitmapManager$Handle objects for downloaded images and does the decoding behind them.
 * getHandle checks that a download is Ready and has a file, reads the image bounds, and builds a
 * handle over the whole image. It decodes that handle once before counting a reference. decode
 * turns a region, a scale and a size cap into a bitmap by subsampling, cropping and a final
 * resize. The handles list, under its own lock, tracks unreleased handles for dumpState.
 */
package flipboard.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import flipboard.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes downloaded images into bitmaps. A Handle stands for an image (or a region of one) in a
 * download's cache file; it keeps a reference on the download until it is released. The bitmap of a
 * handle is decoded at most at the size of the screen unless the full size is asked for.
 */
public class BitmapManager {
    static final Log log = Log.getLog("bitmaps");

    /**
     * Set by the constructor.
     */
    public static BitmapManager instance;

    /**
     * The handles not yet released.
     */
    final List<BitmapManager$Handle> handles = new ArrayList<BitmapManager$Handle>();

    /**
     * The longest side a bitmap is decoded at when the full size is not asked for.
     */
    final int maxDecodeSize;

    /**
     * Sets the shared instance.
     */
    public BitmapManager(Context context) {
        instance = this;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Longest screen side in pixels, e.g. 1920 on a 1080x1920 screen. Using the longest side
        // makes the cap hold in either orientation.
        maxDecodeSize = Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * A handle on the image of a Ready download, decoded at most at screen size or, with fullSize, at
     * full size. Returns null when the download is not ready or its data is not an image.
     */
    public BitmapManager$Handle getHandle(Download download, boolean fullSize) {
        Download$Data data = download.data;
        // A download that is not Ready, or that has no file, yields no handle and takes no
        // reference.
        if (download.status != Download$Status.Ready || data == null || data.file == null) {
            return null;
        }
        // Only the header is read here, so a file that is not an image is rejected without
        // decoding its pixels.
        int[] size = decodeSize(data.file);
        if (size == null) {
            return null;
        }
        // The region covers the whole image at scale 1.
        BitmapManager$Handle handle = new BitmapManager$Handle(this, download, data.file, new Rect(0, 0, size[0], size[1]), 1f,
                fullSize ? Integer.MAX_VALUE : maxDecodeSize);
        // Decoding now also catches images whose pixels cannot be decoded or that run out of
        // memory. In that case no reference is taken and the handle is never registered.
        if (handle.getBitmap() == null) {
            return null;
        }
        // The reference count is changed under the DownloadManager's downloads map lock, the same
        // lock getDownload holds when it raises the count.
        synchronized (download.manager.downloads) {
            download.refCount++;
        }
        synchronized (handles) {
            handles.add(handle);
        }
        return handle;
    }

    /**
     * The width and height of the image in the file, or null when it is no image.
     */
    static int[] decodeSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile fill in only the dimensions and return no bitmap.
        // outWidth and outHeight stay non-positive when the file cannot be read as an image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new int[] {options.outWidth, options.outHeight};
    }

    /**
     * Decodes the region of the image in the file, scaled by scale, with no side over maxSize; null
     * when it cannot be decoded.
     */
    static Bitmap decode(File file, Rect region, float scale, int maxSize) {
        // The file's full size is needed to map the region, given in full-size pixels, onto
        // whatever size the decoder produces.
        int[] size = decodeSize(file);
        if (size == null) {
            return null;
        }
        float targetWidth = region.width() * scale;
        float targetHeight = region.height() * scale;
        // fit can shrink the target so its longer side is at most maxSize, but never enlarges it.
        // E.g. a 4000x3000 region at scale 1 with maxSize 1920 gives fit 0.48 and a target of
        // 1920x1440.
        float fit = Math.min(1f, maxSize / Math.max(targetWidth, targetHeight));
        targetWidth *= fit;
        targetHeight *= fit;
        // decode at the largest power-of-two reduction that keeps the region at least the target size
        int sampleSize = 1;
        // Continuing the example: 4000/2 ≥ 1920 and 3000/2 ≥ 1440, so the sample size becomes 2;
        // 4000/4 = 1000 < 1920 stops the loop. The sample size comes from the region, but the
        // whole file is decoded with it.
        while (region.width() / (sampleSize * 2) >= targetWidth && region.height() / (sampleSize * 2) >= targetHeight) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap decoded;
        try {
            decoded = BitmapFactory.decodeFile(file.getPath(), options);
        } catch (OutOfMemoryError e) {
            log.warning("out of memory decoding %s", file);
            return null;
        }
        if (decoded == null) {
            return null;
        }
        // the sample size the decoder used may differ from the one asked for
        float decodedScale = (float) decoded.getWidth() / size[0];
        // The region is mapped into decoded pixels, e.g. with decodedScale 0.5 for a 4000-wide
        // file decoded 2000 wide. x and y stay inside the bitmap, and w and h are clamped to what
        // remains but kept at least 1, so createBitmap gets valid bounds after rounding.
        int x = Math.min(decoded.getWidth() - 1, Math.round(region.left * decodedScale));
        int y = Math.min(decoded.getHeight() - 1, Math.round(region.top * decodedScale));
        int w = Math.max(1, Math.min(decoded.getWidth() - x, Math.round(region.width() * decodedScale)));
        int h = Math.max(1, Math.min(decoded.getHeight() - y, Math.round(region.height() * decodedScale)));
        // At least 1 pixel per side, so a tiny region or scale still yields a bitmap.
        int outWidth = Math.max(1, Math.round(targetWidth));
        int outHeight = Math.max(1, Math.round(targetHeight));
        Bitmap result = decoded;
        // Crops only when the region is not the whole decoded bitmap, and resizes only when the
        // size is still wrong. A whole image decoded exactly at the target is returned as it is.
        if (x != 0 || y != 0 || w != decoded.getWidth() || h != decoded.getHeight()) {
            result = Bitmap.createBitmap(decoded, x, y, w, h);
        }
        if (result.getWidth() != outWidth || result.getHeight() != outHeight) {
            // Filtered scaling; in the running example the 2000x1500 decode is scaled down to
            // 1920x1440.
            result = Bitmap.createScaledBitmap(result, outWidth, outHeight, true);
        }
        return result;
    }

    /**
     * Called by Handle.release, at most once per handle.
     */
    void released(BitmapManager$Handle handle) {
        synchronized (handles) {
            handles.remove(handle);
        }
    }

    /**
     * Logs the handles not yet released.
     */
    public void dumpState() {
        // The list stays locked while it is logged, so handles created or released meanwhile
        // cannot change it mid-dump.
        synchronized (handles) {
            log.info("%d bitmap handles", handles.size());
            for (BitmapManager$Handle handle : handles) {
                log.info("  %s", handle);
            }
        }
    }
}
