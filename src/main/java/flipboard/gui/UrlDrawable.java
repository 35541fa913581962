/*
 * Drawable that starts a download for its URL in the constructor and observes it; when the
 * download reports Ready it takes a bitmap handle and, on the main thread, stores the bitmap and
 * redraws. Until then draw paints nothing.
 */
package flipboard.gui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import flipboard.io.BitmapManager;
import flipboard.io.BitmapManager$Handle;
import flipboard.io.Download;
import flipboard.io.Download$Observer;
import flipboard.io.Download$Status;
import flipboard.io.DownloadManager;

/**
 * Drawable showing the picture at a URL (e.g. a service icon); it is empty until the download
 * is ready and then asks its view to draw again.
 */
public class UrlDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int size;
    private Download download;
    private BitmapManager$Handle handle;
    private Bitmap bitmap;

    public UrlDrawable(Resources resources, String url) {
        // Fixed 32 dp intrinsic size, e.g. 64 px at density 2, whatever the bitmap's own size.
        size = Math.round(32 * resources.getDisplayMetrics().density);
        // A null URL starts no download, so the drawable stays empty.
        if (url != null) {
            download = DownloadManager.instance.getDownload(url, true, false);
            download.addObserver(new Download$Observer() {
                @Override
                public void notify(Object observed, Object message, Object argument) {
                    // Other statuses are ignored.
                    if (message == Download$Status.Ready) {
                        final BitmapManager$Handle loaded = BitmapManager.instance.getHandle((Download) observed, false);
                        // The notify thread is not assumed to be the main one; the fields read by
                        // draw, and invalidateSelf, are only touched on the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // A null handle leaves the drawable empty.
                                if (loaded != null) {
                                    handle = loaded;
                                    bitmap = loaded.getBitmap();
                                    invalidateSelf();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            Rect bounds = getBounds();
            // A null source rect takes the whole bitmap and scales it into the bounds.
            canvas.drawBitmap(bitmap, null, bounds, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Paint settings apply from the next draw.
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent since it may draw nothing or a bitmap with alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
