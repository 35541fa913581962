/*
 * Shows an album item as a title with up to MAX_IMAGES pictures below it. Binding picks the
 * template whose area count best fits the album, creates or hides image views to match, and fills
 * them from the album's child items. Measuring and layout then place each visible picture in its
 * template area below the title through frame, using the same template that bindItem chose.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.item.ItemView;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SectionPageTemplate$Area;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * An album: its title over the first pictures of the album, placed in the areas of the page
 * template whose number of areas best matches the number of pictures.
 */
public class AlbumItemView extends ViewGroup implements ItemView {
    /**
     * Upper limit on the area count of a chosen template, and so on the number of pictures shown.
     */
    static final int MAX_IMAGES = 6;
    /**
     * The first entry comes from the inflated layout and is always kept. Entries made later are
     * hidden, not removed, when a smaller album is bound.
     */
    final List<FLImageView> imageViews = new ArrayList<>();
    TextView titleView;
    private SectionPageTemplate albumTemplate;
    private FeedItem item;

    public AlbumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageViews.add((FLImageView) findViewById(R.id.item_image_container));
        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        // Added after inflation, so it comes after the layout's own children in child order.
        addView(titleView);
    }

    public SectionPageTemplate getAlbumTemplate() {
        return albumTemplate;
    }

    /**
     * The template with the most areas that the album can fill, at most MAX_IMAGES.
     */
    static SectionPageTemplate chooseTemplate(int imageCount) {
        SectionPageTemplate best = null;
        List<SectionPageTemplate> templates = FlipboardApplication.instance.matchingTemplates;
        if (templates != null) {
            for (SectionPageTemplate template : templates) {
                int count = template.getNumberOfItems();
                // A template qualifies when its area count does not exceed the image count or
                // MAX_IMAGES. Of those, the one with the most areas wins, and the first one seen
                // wins on a tie. For example, 4 images and templates with 1, 3 and 5 areas give
                // the 3-area template. With no template qualifying the result is null.
                if (count <= Math.min(imageCount, MAX_IMAGES)
                        && (best == null || count > best.getNumberOfItems())) {
                    best = template;
                }
            }
        }
        return best;
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        this.item = item;
        // An album with no child items falls back to the item itself for its first picture.
        FeedItem first = item.items != null && !item.items.isEmpty() ? item.items.get(0) : item;
        imageViews.get(0).setTag(item);
        int imageCount = item.items != null ? item.items.size() : 0;
        // Never asks for fewer than one image, so a one-area template can still be chosen for an
        // empty album.
        albumTemplate = chooseTemplate(Math.max(1, imageCount));
        // For example, 4 pictures and a 3-area template show 3. Without a template at most one is
        // shown, and an empty album shows none.
        int shown = albumTemplate != null ? Math.min(albumTemplate.getNumberOfItems(), imageCount) : Math.min(1, imageCount);
        while (imageViews.size() < shown) {
            FLImageView imageView = new FLImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView);
            imageViews.add(imageView);
        }
        for (int i = 0; i < imageViews.size(); i++) {
            FLImageView imageView = imageViews.get(i);
            if (i < shown) {
                // Picture i comes from the album's child item i.
                FeedItem albumItem = item.items.get(i);
                imageView.setImage(albumItem.getImage());
                imageView.setVisibility(View.VISIBLE);
            } else if (i == 0) {
                // When nothing is shown, the first view still gets the fallback image and keeps
                // its earlier visibility.
                imageView.setImage(first.getImage());
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
        String title = ItemDisplayUtil.getDisplayTitle(item);
        titleView.setText(title);
        titleView.setVisibility(title != null ? View.VISIBLE : View.GONE);
        requestLayout();
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (titleView.getVisibility() != View.GONE) {
            titleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
        int[] frame = new int[4];
        for (int i = 0; i < imageViews.size(); i++) {
            FLImageView imageView = imageViews.get(i);
            if (imageView.getVisibility() != View.GONE) {
                frame(i, width, height, frame);
                // Each picture is measured exactly to its frame, so measuring and layout agree.
                imageView.measure(MeasureSpec.makeMeasureSpec(frame[2] - frame[0], MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(frame[3] - frame[1], MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (titleView.getVisibility() != View.GONE) {
            titleView.layout(0, 0, width, titleView.getMeasuredHeight());
        }
        int[] frame = new int[4];
        for (int i = 0; i < imageViews.size(); i++) {
            FLImageView imageView = imageViews.get(i);
            if (imageView.getVisibility() != View.GONE) {
                frame(i, width, height, frame);
                imageView.layout(frame[0], frame[1], frame[2], frame[3]);
            }
        }
    }

    private void frame(int index, int width, int height, int[] frame) {
        // Pictures start below the title, or at the top when the title is hidden.
        int top = titleView.getVisibility() != View.GONE ? titleView.getMeasuredHeight() : 0;
        int contentHeight = height - top;
        int gap = (int) (2 * getResources().getDisplayMetrics().density);
        // Only indexes covered by the chosen template use an area; any other visible view fills
        // the whole space below the title.
        if (albumTemplate != null && index < albumTemplate.getNumberOfItems()) {
            SectionPageTemplate$Area area = albumTemplate.getAreas(isPortrait()).get(index);
            boolean portrait = isPortrait();
            int x = (int) (area.getX(portrait) * width);
            int y = top + (int) (area.getY(portrait) * contentHeight);
            // The gap is added only on the left and top edges that lie inside the view. For
            // example, width 600, height 500, title 100 and a gap of 4 put an area at x 0.5, y 0,
            // width 0.5, height 1 at 304, 100, 600, 500.
            frame[0] = x + (x > 0 ? gap : 0);
            frame[1] = y + (y > top ? gap : 0);
            frame[2] = Math.max(frame[0], x + (int) (area.getWidth(portrait) * width));
            frame[3] = Math.max(frame[1], y + (int) (area.getHeight(portrait) * contentHeight));
        } else {
            frame[0] = 0;
            frame[1] = top;
            frame[2] = width;
            frame[3] = height;
        }
    }
}
