/*
 * Renders a post card as a ViewGroup that hands its binding, measuring and layout to an
 * ItemLayout. The constructor picks the phone or tablet layout once, and the layout collects its
 * views after inflation. The three display flags are only stored by their setters. They are pushed
 * to the layout inside bindItem, so they have to be set before the bind they should affect. Until
 * an item is bound, measuring only claims the offered size and layout places nothing.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import flipboard.app.FlipboardApplication;
import flipboard.gui.FLButton;
import flipboard.gui.item.ItemView;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * The card of a post item: title, excerpt, image and attribution, placed by the phone or tablet
 * item layout.
 */
public class PostItemView extends ViewGroup implements ItemView {
    /**
     * Fixed for this view's lifetime, so a phone/tablet choice never changes after construction.
     */
    private final PostItemView$ItemLayout itemLayout;
    private FeedItem item;
    private boolean canFullBleed;
    private boolean isFullBleed;
    private boolean isGalleryPost;

    public PostItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (FlipboardApplication.instance.isPhone()) {
            itemLayout = new PostItemPhone(context, this);
        } else {
            itemLayout = new PostItemTablet(context, this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated children only exist from this point on, so this is the earliest moment the
        // layout can look them up.
        itemLayout.findViews();
    }

    public PostItemView$ItemLayout getItemLayout() {
        return itemLayout;
    }

    public void setCanFullBleed(boolean canFullBleed) {
        this.canFullBleed = canFullBleed;
    }

    public void setIsFullBleed(boolean isFullBleed) {
        this.isFullBleed = isFullBleed;
    }

    public void setIsGalleryPost(boolean isGalleryPost) {
        this.isGalleryPost = isGalleryPost;
    }

    public FLButton getSponsoredActionButton() {
        return itemLayout.getActionButton();
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        this.item = item;
        setTag(item);
        // All flags go to the layout before its bindItem runs, so it can use them while binding.
        itemLayout.setHasSocialHeader(isFullBleed);
        itemLayout.setAllowSocial(canFullBleed);
        itemLayout.setCroppable(isGalleryPost);
        itemLayout.setInverted(isFullBleed);
        itemLayout.bindItem(section, item);
        // Rebinding can change the content and its size, so a fresh measure and layout pass is
        // requested.
        requestLayout();
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Claims the full size of both specs, whatever their mode, so the card always fills the
        // space its parent offers.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        // With no item bound, the layout is not measured, and onLayout skips it the same way.
        if (item != null) {
            itemLayout.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (item != null) {
            itemLayout.layout(l, t, r, b);
        }
    }
}
