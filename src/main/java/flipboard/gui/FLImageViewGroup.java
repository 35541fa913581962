/*
 * Lays out up to four images in one box, one FLImageView child per image, with cell() giving every
 * child the same box in measuring and in layout. setImages filters the list, rebuilds the children
 * and loads them at once, while the copy constructor only rebuilds them. The loaded flag links
 * these steps: createViews and releaseImages clear it, loadImages sets it, and attaching to a
 * window loads only while it is false and images are known.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import flipboard.model.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows up to four images of an item in one box: one fills it, two share it side by side, three
 * put a large one left of two small ones, four make a 2x2 grid.
 */
public class FLImageViewGroup extends ViewGroup {

    /**
     * Cap on the entries setImages keeps; cell() has layouts for one to three children, and any
     * larger count falls into its 2x2 grid case.
     */
    static final int MAX_IMAGES = 4;

    private final List<Image> images = new ArrayList<>();
    private boolean loaded;
    /**
     * Gap in pixels between cells, one density-independent pixel rounded, e.g. 3 at a density of
     * 2.75.
     */
    private int spacing;

    public FLImageViewGroup(Context context) {
        super(context);
        init();
    }

    public FLImageViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * A fresh group with the images, id and padding of another one; its images load once it is
     * attached to a window.
     */
    public FLImageViewGroup(Context context, FLImageViewGroup source) {
        super(context);
        init();
        setId(source.getId());
        setPadding(source.getPaddingLeft(), source.getPaddingTop(), source.getPaddingRight(), source.getPaddingBottom());
        // Only the images are taken over, not the loaded state; createViews leaves loaded false,
        // so onAttachedToWindow starts the loading.
        images.addAll(source.images);
        createViews();
    }

    private void init() {
        spacing = Math.round(getResources().getDisplayMetrics().density);
    }

    public void setImages(List<Image> newImages) {
        releaseImages();
        images.clear();
        for (Image image : newImages) {
            // Null entries are skipped and the first four non-null ones kept, so a list of six
            // with a null second entry keeps entries one, three, four and five.
            if (image != null && images.size() < MAX_IMAGES) {
                images.add(image);
            }
        }
        createViews();
        loadImages();
    }

    public List<Image> getImages() {
        return images;
    }

    private void createViews() {
        removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            FLImageView view = new FLImageView(getContext());
            addView(view);
        }
        loaded = false;
    }

    /**
     * Starts loading the images into their views.
     */
    public void loadImages() {
        // Rebuilds the children when their count no longer matches the images, so the cast and
        // getChildAt(i) below find one FLImageView per image.
        if (getChildCount() != images.size()) {
            createViews();
        }
        for (int i = 0; i < images.size(); i++) {
            ((FLImageView) getChildAt(i)).setImage(images.get(i));
        }
        loaded = true;
    }

    /**
     * Gives back the bitmaps; the images stay known for a later loadImages.
     */
    public void releaseImages() {
        for (int i = 0; i < getChildCount(); i++) {
            ((FLImageView) getChildAt(i)).clearImage();
        }
        loaded = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Loads on attach for groups built by the copy constructor or released earlier; a group
        // that is already loaded is left alone.
        if (!loaded && !images.isEmpty()) {
            loadImages();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With no height limit the height follows the first image's aspect ratio: width 300 and an
        // original of 800x600 give 300*600/800 = 225; without a usable first image the box is
        // square.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            Image first = images.isEmpty() ? null : images.get(0);
            height = first != null && first.original_width > 0 ? width * first.original_height / first.original_width : width;
        }
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            // Each child is measured at exactly its cell's size, from the same inner area onLayout
            // uses.
            int[] box = cell(i, getChildCount(), innerWidth, innerHeight);
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(box[2] - box[0], MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(box[3] - box[1], MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int innerWidth = r - l - getPaddingLeft() - getPaddingRight();
        int innerHeight = b - t - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            int[] box = cell(i, getChildCount(), innerWidth, innerHeight);
            getChildAt(i).layout(getPaddingLeft() + box[0], getPaddingTop() + box[1], getPaddingLeft() + box[2], getPaddingTop() + box[3]);
        }
    }

    /**
     * The box (left, top, right, bottom) of image index among count images.
     */
    private int[] cell(int index, int count, int width, int height) {
        // Two cells share a side with spacing between them: width 201 and spacing 3 give halfWidth
        // 99, so the cells cover 0-99 and 102-201; with width 202 the odd pixel widens the gap to
        // 4.
        int halfWidth = (width - spacing) / 2;
        int halfHeight = (height - spacing) / 2;
        switch (count) {
            case 1:
                return new int[]{0, 0, width, height};
            case 2:
                return index == 0 ? new int[]{0, 0, halfWidth, height} : new int[]{width - halfWidth, 0, width, height};
            case 3:
                if (index == 0) {
                    return new int[]{0, 0, halfWidth, height};
                }
                return index == 1 ? new int[]{width - halfWidth, 0, width, halfHeight} : new int[]{width - halfWidth, height - halfHeight, width, height};
            default:
                int left = index % 2 == 0 ? 0 : width - halfWidth;
                int top = index < 2 ? 0 : height - halfHeight;
                return new int[]{left, top, left + halfWidth, top + halfHeight};
        }
    }
}
