/*
 * A vertical container for an item that stands in for another. Subclasses add a text label on top
 * in their constructor. The child view placed below the label is bound to the item that the outer
 * item refersTo. getItem still returns the outer item and not the one shown.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.gui.item.ItemView;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * An item that stands for another (the one it refers to): a line of text above the view of the
 * item referred to.
 */
public abstract class LabeledItemView extends LinearLayout implements ItemView {
    ViewGroup childView;
    private FeedItem item;

    public LabeledItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Adds the line on top: text of the size (sp) and color, padded 8 dp but for topPadding dp on
     * top and 4 dp below.
     */
    protected final TextView addLabel(int textSize, int color, int topPadding) {
        TextView label = new TextView(getContext());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        label.setTextColor(color);
        float density = getResources().getDisplayMetrics().density;
        // The side padding is 8 dp, and the bottom padding is half of it after truncation: at
        // density 2.75, that is 22 px on the sides and 11 px below.
        int padding = (int) (8 * density);
        label.setPadding(padding, (int) (topPadding * density), padding, padding / 2);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return label;
    }

    public void setChildView(ViewGroup child) {
        // Takes out the previous child before adding the new one, so swapping children never
        // stacks two of them. Passing null only removes the current child.
        if (childView != null) {
            removeView(childView);
        }
        childView = child;
        if (child != null) {
            // A zero height with weight 1 makes the child fill whatever height the label leaves.
            addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    /**
     * Binds the view of the item referred to.
     */
    @Override
    public void bindItem(Section section, FeedItem item) {
        this.item = item;
        // When the child is not an ItemView, or the item refers to nothing, the child is left as
        // it was, still showing any earlier binding.
        if (childView instanceof ItemView && item.refersTo != null) {
            ((ItemView) childView).bindItem(section, item.refersTo);
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
