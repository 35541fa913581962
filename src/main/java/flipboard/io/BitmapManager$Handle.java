/*
 * Lazy, reference-counted view of an image, or of a rectangle of one, in a cached download file.
 * The region is kept in full-resolution file pixels and scale maps it to the output size. Every
 * bitmap comes from BitmapManager.decode, given file, region, scale and a cap on the longest side.
 * Creating a handle through BitmapManager.getHandle or crop raises the download's refCount and
 * adds the handle to the manager's handles list; the first release undoes both.
 */
package flipboard.io;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.File;

/**
 * An image, or a region of one, in the cache file of a download. getWidth and getHeight give its size
 * at full resolution (times the scale of a crop); getBitmap the bitmap decoded for display. The
 * handle holds a reference on its download until release.
 */
public class BitmapManager$Handle {
    private final BitmapManager manager;
    private final Download download;
    private final File file;
    /**
     * Measured in pixels of the full-size image in the file, not of any decoded bitmap.
     */
    private final Rect region;
    private final float scale;
    /**
     * Cap on the longest side for getBitmap: the screen size, or Integer.MAX_VALUE for full size.
     */
    private final int maxSize;
    private Bitmap bitmap;
    private boolean released;

    BitmapManager$Handle(BitmapManager manager, Download download, File file, Rect region, float scale, int maxSize) {
        this.manager = manager;
        this.download = download;
        this.file = file;
        this.region = region;
        this.scale = scale;
        this.maxSize = maxSize;
    }

    public int getWidth() {
        // E.g. a 400x300 region at scale 0.5 reports 200x150, whatever size the bitmap was
        // actually decoded at.
        return Math.round(region.width() * scale);
    }

    public int getHeight() {
        return Math.round(region.height() * scale);
    }

    /**
     * The bitmap for display, decoded on first use; null when the image cannot be decoded.
     */
    public synchronized Bitmap getBitmap() {
        // A null result is not stored, so a failed decode is tried again on the next call.
        if (bitmap == null) {
            bitmap = BitmapManager.decode(file, region, scale, maxSize);
        }
        return bitmap;
    }

    /**
     * A bitmap of the image at full resolution (getWidth by getHeight).
     */
    public Bitmap getFullBitmap() {
        Bitmap b = getBitmap();
        // Reuses the kept bitmap only when maxSize did not shrink it. Otherwise a fresh, uncapped
        // copy is decoded and the handle does not keep it.
        if (b != null && b.getWidth() == getWidth() && b.getHeight() == getHeight()) {
            return b;
        }
        return BitmapManager.decode(file, region, scale, Integer.MAX_VALUE);
    }

    /**
     * A bitmap of the image at exactly width by height.
     */
    public Bitmap getScaledBitmap(int width, int height, boolean filter) {
        // Decoded fresh with the longer requested side as the cap, leaving the kept bitmap alone.
        // E.g. a 400x300 region asked for at 100x100 decodes to 100x75, which the last step
        // stretches to 100x100.
        Bitmap source = BitmapManager.decode(file, region, scale, Math.max(width, height));
        if (source == null) {
            return null;
        }
        if (source.getWidth() == width && source.getHeight() == height) {
            return source;
        }
        return Bitmap.createScaledBitmap(source, width, height, filter);
    }

    /**
     * A new handle on a region of this image, given in this image's coordinates, scaled by scale.
     * This handle stays as it is and must still be released.
     */
    public BitmapManager$Handle crop(Rect rect, float scale) {
        // rect is in this handle's scaled coordinates, so dividing by this.scale maps it back to
        // file pixels before adding the region's origin. E.g. region.left 100 at scale 0.5 and
        // rect.left 40 give 100 + 80 = 180.
        Rect cropped = new Rect(
                region.left + Math.round(rect.left / this.scale),
                region.top + Math.round(rect.top / this.scale),
                region.left + Math.round(rect.right / this.scale),
                region.top + Math.round(rect.bottom / this.scale));
        // Clips the new region to this handle's region, so the crop cannot reach outside it.
        cropped.intersect(region);
        // The scales multiply: cropping a handle at scale 0.5 with scale 2 gives scale 1.
        BitmapManager$Handle handle = new BitmapManager$Handle(manager, download, file, cropped, this.scale * scale, maxSize);
        // The same two registrations as BitmapManager.getHandle, under the same locks, so
        // releasing the new handle balances them.
        synchronized (download.manager.downloads) {
            download.refCount++;
        }
        synchronized (manager.handles) {
            manager.handles.add(handle);
        }
        return handle;
    }

    /**
     * The average luminance (0 dark to 1 light) of the bottom tenth of the image, where text or icons
     * are drawn over it.
     */
    public float getLuminance() {
        Bitmap b = getBitmap();
        if (b == null) {
            return 0f;
        }
        int width = b.getWidth();
        int height = b.getHeight();
        // Samples start at the last tenth of the height, at least one row. E.g. a 320x200 bitmap
        // gives top 180 and stepY 5, so rows 180, 185, 190 and 195; stepX 10 gives 32 columns.
        int top = height - Math.max(1, height / 10);
        int stepX = Math.max(1, width / 32);
        int stepY = Math.max(1, (height - top) / 4);
        double sum = 0;
        int count = 0;
        for (int y = top; y < height; y += stepY) {
            for (int x = 0; x < width; x += stepX) {
                int c = b.getPixel(x, y);
                // Weights the channels with the Rec. 709 luma coefficients and divides by 255, so
                // each sample lies between 0 and 1.
                sum += (0.2126 * Color.red(c) + 0.7152 * Color.green(c) + 0.0722 * Color.blue(c)) / 255.0;
                count++;
            }
        }
        return count == 0 ? 0f : (float) (sum / count);
    }

    /**
     * Gives back the handle: its bitmap is dropped and the reference on the download released.
     * Releasing twice does nothing.
     */
    public void release() {
        // Only the flag and the bitmap change under this handle's lock. Unregistering and the
        // download release run outside that lock, and the flag makes sure they happen once.
        synchronized (this) {
            if (released) {
                return;
            }
            released = true;
            // The reference is dropped, not recycled, so bitmaps already handed to callers stay
            // usable.
            bitmap = null;
        }
        manager.released(this);
        download.release();
    }

    @Override
    public String toString() {
        return "bitmap[" + download.url + "," + region.toShortString() + "," + scale + "]";
    }
}
