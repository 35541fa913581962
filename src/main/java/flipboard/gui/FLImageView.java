/*
 * A picture arrives either as a URL, which loads at once, or as an Image, whose URL waits until
 * the view has a size so getBestFitUrl can match it. load starts a download with an ImageObserver
 * whose priority follows visibility. When the download is ready, the observer takes a bitmap
 * handle and posts showLoaded, which shows the bitmap only if that download is still the current
 * one. clearImage is the single teardown step: it detaches the observer, releases the download and
 * the handle, and restores the placeholder. Every new image, setBitmap and clear goes through it
 * first.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import flipboard.io.BitmapManager;
import flipboard.io.BitmapManager$Handle;
import flipboard.io.Download;
import flipboard.io.Download$Observer;
import flipboard.io.Download$Status;
import flipboard.io.DownloadManager;
import flipboard.model.Image;

/**
 * Image view that loads its picture from a URL (or the best-fitting URL of an Image) through the
 * DownloadManager and BitmapManager, showing a placeholder until the bitmap is ready.
 */
public class FLImageView extends ImageView {

    /**
     * How the picture is placed: FILL crops it to cover the view, FIT shows all of it.
     */
    public enum Align {
        FILL, FIT
    }

    /**
     * Told when the picture has loaded, when loading failed, and of each download status.
     */
    public interface Listener {
        void onImageLoaded(BitmapManager$Handle bitmap);

        void onImageFailed();

        default void onDownloadStatus(Download$Status status) {
        }
    }

    public boolean editable;
    private Listener listener;
    private Align align = Align.FILL;
    private boolean fade;
    private boolean scaling = true;
    private Drawable placeholder;
    /**
     * Set only by setImage(Image). url stays null until a URL has been picked and its load
     * started, which is how onSizeChanged tells that a pick is still pending.
     */
    private Image image;
    private int imageWidth;
    private int imageHeight;
    private String url;
    private Download download;
    private ImageObserver observer;
    /**
     * Holds the shown bitmap, and is released before it is replaced or in clearImage.
     */
    private BitmapManager$Handle handle;

    public FLImageView(Context context) {
        super(context);
        updateScaleType();
    }

    public FLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateScaleType();
    }

    public FLImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateScaleType();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setAlign(Align align) {
        this.align = align;
        updateScaleType();
    }

    public void setFade(boolean fade) {
        this.fade = fade;
    }

    /**
     * With scaling off a picture smaller than the view keeps its own size.
     */
    public void setScaling(boolean scaling) {
        this.scaling = scaling;
        updateScaleType();
    }

    private void updateScaleType() {
        if (align == Align.FIT) {
            // FIT with scaling grows or shrinks the picture to fit. Without scaling, CENTER_INSIDE
            // only shrinks, so a small picture keeps its own size. FILL always crops and ignores
            // scaling.
            setScaleType(scaling ? ScaleType.FIT_CENTER : ScaleType.CENTER_INSIDE);
        } else {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    public void setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
        // A bitmap already showing is kept; the new placeholder appears at the next clear or load.
        if (handle == null) {
            setImageDrawable(placeholder);
        }
    }

    /**
     * Size of the original picture, known before it loads; used to keep the view's proportions.
     */
    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        requestLayout();
    }

    /**
     * Shows a local drawable instead of a downloaded picture.
     */
    public void setBitmap(int resId) {
        clearImage();
        setImageResource(resId);
    }

    public void setBitmap(Bitmap bitmap) {
        clearImage();
        setImageBitmap(bitmap);
    }

    /**
     * Loads the URL of the image that fits the view best, once the view's size is known.
     */
    public void setImage(Image image) {
        if (image == null) {
            clearImage();
            return;
        }
        // An equal Image whose URL is already chosen is left alone, so binding the same image
        // again doesn't restart its download.
        if (this.image != null && this.image.equals(image) && url != null) {
            return;
        }
        // clearImage resets image, so the field has to be set after it.
        clearImage();
        this.image = image;
        if (image.original_width > 0 && image.original_height > 0) {
            imageWidth = image.original_width;
            imageHeight = image.original_height;
        }
        // Without a size the URL can't be fitted yet. requestLayout leads to onSizeChanged, which
        // picks the URL once width and height are above zero.
        if (getWidth() > 0 && getHeight() > 0) {
            load(pickUrl(getWidth(), getHeight()));
        } else {
            requestLayout();
        }
    }

    public void setImage(String url) {
        // The same URL again does nothing. A null URL always clears the view and shows the
        // placeholder.
        if (url != null && url.equals(this.url)) {
            return;
        }
        clearImage();
        load(url);
    }

    private String pickUrl(int width, int height) {
        String bestUrl = image.getBestFitUrl(width, height);
        // Falls back to the largest available URL when none fits the size.
        return bestUrl != null ? bestUrl : image.getLargestAvailableUrl();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only an Image still waiting for its URL loads here; once url is set, later size changes
        // keep the picture that was picked first.
        if (image != null && url == null && w > 0 && h > 0) {
            load(pickUrl(w, h));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // with a known picture size an unbounded height follows the picture's proportions
        if (imageWidth > 0 && imageHeight > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            int width = getMeasuredWidth();
            // Example: an 800x600 picture in a view measured 400 wide gives a height of 300; under
            // AT_MOST 250 the height is cut to 250. An exact height spec, or a width that is not
            // exact, leaves the measure to ImageView.
            int height = width * imageHeight / imageWidth;
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(width, height);
        }
    }

    private void load(String url) {
        this.url = url;
        // The placeholder shows while loading; a null URL stops here and leaves only the
        // placeholder.
        setImageDrawable(placeholder);
        if (url == null) {
            return;
        }
        download = DownloadManager.instance.getDownload(url, true, false);
        observer = new ImageObserver();
        // Priority is 50 for a view on screen and 10 otherwise, so visible images download first.
        // The attach, detach and visibility hooks below keep it current.
        observer.setPriority(isShown() ? 50 : 10);
        download.addObserver(observer);
    }

    /**
     * Stops any load, gives back the bitmap and shows the placeholder again.
     */
    public void clearImage() {
        if (download != null) {
            // The observer is removed before release so the old download sends no further notices.
            // A post that is already queued is dropped by showLoaded's current-download check.
            download.removeObserver(observer);
            download.release();
            download = null;
            observer = null;
        }
        if (handle != null) {
            handle.release();
            handle = null;
        }
        image = null;
        url = null;
        clearAnimation();
        setImageDrawable(placeholder);
    }

    public void clear() {
        clearImage();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (observer != null) {
            // A view that leaves the window falls back to the low priority of 10.
            observer.setPriority(10);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (observer != null) {
            observer.setPriority(50);
        }
    }

    /**
     * A page flipped into view shows its images: their downloads go ahead of the hidden pages'.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This only raises the priority; a view that becomes hidden is not lowered here.
        if (observer != null && isShown()) {
            observer.setPriority(50);
        }
    }

    /**
     * Turns the finished download into a bitmap and shows it on the UI thread.
     */
    private class ImageObserver extends Download$Observer {

        @Override
        public void notify(Object observed, Object message, Object argument) {
            final Download loaded = (Download) observed;
            final Download$Status status = (Download$Status) message;
            // The listener hears every status on the thread that calls notify, before anything
            // reaches the UI thread.
            if (listener != null) {
                listener.onDownloadStatus(status);
            }
            if (status == Download$Status.Ready) {
                // The handle is taken before posting; showLoaded then either shows it or releases
                // it.
                final BitmapManager$Handle loadedHandle = BitmapManager.instance.getHandle(loaded, false);
                post(new Runnable() {
                    @Override
                    public void run() {
                        showLoaded(loaded, loadedHandle);
                    }
                });
            } else if (status == Download$Status.Failed || status == Download$Status.Timeout) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Compared on the UI thread: a failure of a download that has since been
                        // replaced is ignored.
                        if (loaded == download && listener != null) {
                            listener.onImageFailed();
                        }
                    }
                });
            }
        }
    }

    private void showLoaded(Download loaded, BitmapManager$Handle loadedHandle) {
        // Example: calling setImage with a new URL after this download finished but before the
        // post ran leaves loaded different from download, so the handle is released and nothing is
        // shown.
        if (loaded != download || loadedHandle == null) {
            // a newer picture was asked for meanwhile, or the data is no picture
            if (loadedHandle != null) {
                loadedHandle.release();
            } else if (loaded == download && listener != null) {
                listener.onImageFailed();
            }
            return;
        }
        if (handle != null) {
            handle.release();
        }
        handle = loadedHandle;
        setImageBitmap(handle.getBitmap());
        if (fade) {
            // Fades in from fully transparent over 200 ms; clearImage stops a fade that is still
            // running.
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(200);
            startAnimation(animation);
        }
        if (listener != null) {
            listener.onImageLoaded(handle);
        }
    }
}
