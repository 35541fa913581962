/*
 * The contract that PostItemView hands all its work to: finding views, binding, measuring and
 * laying out, along with page and scroll events. findViews must run before bindItem, because
 * bindItem fills the views that findViews collected. The default methods do nothing, or return 0,
 * so an implementation only overrides the settings it uses.
 */
package flipboard.gui.section.item;

import flipboard.gui.FLButton;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * How a PostItemView places its views: one implementation for phones, one for tablets. The default
 * methods are settings that only one of them uses.
 */
public interface PostItemView$ItemLayout {
    void findViews();

    void bindItem(Section section, FeedItem item);

    FeedItem getItem();

    PostItemPhone.Layout getLayout();

    void measure(int widthMeasureSpec, int heightMeasureSpec);

    void layout(int left, int top, int right, int bottom);

    void onPageOffsetChange(boolean first, int second);

    void showHints();

    FLButton getActionButton();

    default void setInverted(boolean fullBleed) {
    }

    default void onSelectedChanged(boolean isSelected) {
    }

    default void onFocusChanged(boolean isFocused) {
    }

    default int getTopInset() {
        return 0;
    }

    default void onPageScroll(int scrollY) {
    }

    default void setHasSocialHeader(boolean hasSocialHeader) {
    }

    default void setAllowSocial(boolean allowSocial) {
    }

    default void setCroppable(boolean croppable) {
    }

    /**
     * A layout that keeps no image width returns 0 here.
     */
    default int getImageWidth() {
        return 0;
    }

    default void setImageWidth(int imageWidth) {
    }
}
