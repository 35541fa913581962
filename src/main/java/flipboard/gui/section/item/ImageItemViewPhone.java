/*
 * Renders an image item in the phone style, with two switches, inverted and full-bleed, that
 * select its look. Each setter and each bind re-runs applyStyle, so the look always matches the
 * current flags. applyStyle can only style the views once addCaption has run in onFinishInflate.
 * The static isTallImage lets a caller decide, before any view exists, whether an image's shape
 * suits a page-sized area.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import flipboard.app.FlipboardApplication;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.Section;

/**
 * A picture or video item on a phone: the image, with the title and attribution in a caption
 * along its bottom.
 */
public class ImageItemViewPhone extends ImageItemViewBase {
    private boolean inverted;
    private boolean fullBleed;

    public ImageItemViewPhone(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Whether the image is at least about as tall, for its width, as the area it gets on a
     * screen-sized page, so it can fill the page without much cropping.
     */
    public static boolean isTallImage(FeedItem item, float areaWidth, float areaHeight) {
        Image image = item.getImage();
        // Returns false when there is no image, when either original size is unknown or zero, or
        // when the area has no width, because the division below would then be undefined. An
        // areaHeight of zero or below passes this check, and every sized image then counts as
        // tall.
        if (image == null || image.original_width <= 0 || image.original_height <= 0 || areaWidth <= 0) {
            return false;
        }
        DisplayMetrics metrics = FlipboardApplication.instance.getResources().getDisplayMetrics();
        // The area is given as fractions of the screen, so it is scaled by the screen's pixel size
        // to get its real height-to-width ratio. For example, areaWidth 1 and areaHeight 0.5 on a
        // 1080×1920 screen give 960/1080 ≈ 0.889.
        float areaRatio = areaHeight * metrics.heightPixels / (areaWidth * metrics.widthPixels);
        float imageRatio = image.original_height / (float) image.original_width;
        // The 0.8 allows some slack. With the 0.889 area, the threshold is about 0.711: an 800×600
        // image (0.75) counts as tall, while a 1000×600 image (0.6) does not.
        return imageRatio >= areaRatio * 0.8f;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Sets the caption at 8 dp padding, a 16 sp title and at most 3 title lines.
        addCaption(8, 16, 3);
        applyStyle();
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
        applyStyle();
    }

    public void setIsFullBleed(boolean fullBleed) {
        this.fullBleed = fullBleed;
        applyStyle();
    }

    private void applyStyle() {
        // Before onFinishInflate has run addCaption, the views do not exist yet, so flags set
        // early are only stored and get applied later.
        if (imageView == null) {
            return;
        }
        imageView.setScaleType(fullBleed ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        // Full-bleed forces the dark look even when the view is not inverted, because a cropped
        // photo fills the page behind the caption.
        boolean dark = inverted || fullBleed;
        setBackgroundColor(dark ? Color.BLACK : Color.WHITE);
        // The dark caption is black at about 60% opacity (0x99), and the light caption is white at
        // about 80% opacity (0xcc).
        captionView.setBackgroundColor(dark ? Color.argb(0x99, 0, 0, 0) : Color.argb(0xcc, 0xff, 0xff, 0xff));
        titleView.setTextColor(dark ? Color.WHITE : Color.BLACK);
        attributionView.setInverted(dark);
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        super.bindItem(section, item);
        applyStyle();
    }
}
