/*
 * Lets callers bind, color, measure and lay out an attribution through one type, without knowing
 * which view class implements it.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * An attribution view of an item card: who shared the item, when, and the social actions.
 * Implemented by views, whose View methods answer the sizing calls.
 */
public interface Attribution {
    void bind(Section section, FeedItem item);

    void setInverted(boolean inverted);

    void showHints();

    void setVisibility(int visibility);

    int getVisibility();

    /**
     * These sizing methods carry the same signatures as View's, so a View subclass satisfies them
     * without writing any code.
     */
    void measure(int widthMeasureSpec, int heightMeasureSpec);

    void layout(int l, int t, int r, int b);

    int getMeasuredWidth();

    int getMeasuredHeight();
}
