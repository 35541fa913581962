/*
 * Holds the state and helpers shared by the attribution view groups; subclasses bind an item and
 * build the views. Subclasses fill the protected fields, then call updateColors and setCommentary
 * to style and count the action buttons. They call measureView and layoutViews from their own
 * measure and layout passes. Spacing comes from gap and padding, which are fixed in the
 * constructor from the screen density. An optional divider is drawn in onDraw.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.model.CommentaryResult$Item;
import flipboard.model.FeedItem;
import flipboard.service.Section;

import java.util.List;

/**
 * Base of the attribution views: the item and section shown, the author views, the social action
 * buttons and the helpers that measure and lay them out in rows.
 */
public abstract class AttributionBase extends ViewGroup implements Attribution {
    protected FlipboardActivity activity;
    /**
     * A row of action views for layoutViews; this class only declares it and leaves filling it to
     * subclasses.
     */
    protected List<View> actionViews;
    protected FeedItem item;
    protected FeedItem primaryItem;
    protected Section section;
    protected FLImageView avatar;
    protected FLTextView authorName;
    protected FLImageView serviceIcon;
    protected AttributionButtonWithText likeButton;
    protected AttributionButtonWithText commentButton;
    protected AttributionButtonWithText shareButton;
    protected boolean inverted;
    protected boolean needsRefresh = true;
    /**
     * 4dp and 8dp in pixels; at density 2 they are 8 px and 16 px, truncated toward zero.
     */
    protected final int gap;
    protected final int padding;
    private boolean drawTopDivider;
    private final Paint dividerPaint = new Paint();

    public AttributionBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        gap = (int) (4 * density);
        padding = (int) (8 * density);
        // The line is at least 1 px wide, so it stays visible on low-density screens.
        dividerPaint.setStrokeWidth(Math.max(1f, density));
        // ViewGroups skip onDraw by default. Without this call the divider would never be drawn.
        setWillNotDraw(false);
    }

    @Override
    public abstract void bind(Section section, FeedItem item);

    @Override
    public void showHints() {
    }

    @Override
    public void setInverted(boolean inverted) {
        // Only a change repaints. Because inverted starts false, setInverted(false) on a new view
        // leaves the colors untouched.
        if (this.inverted != inverted) {
            this.inverted = inverted;
            updateColors();
        }
    }

    /**
     * Draws a thin line along the top edge, to part the attribution from what is above it.
     */
    public void setDrawTopDivider(boolean draw) {
        drawTopDivider = draw;
        invalidate();
    }

    /**
     * Colors the author and the action buttons for the background, and marks a liked item.
     */
    protected void updateColors() {
        if (authorName != null) {
            authorName.setTextColor(inverted ? Color.WHITE : Color.BLACK);
        }
        if (likeButton != null) {
            likeButton.setIcon(R.drawable.action_like);
            // setInverted resets the icon tint, and setActive tints it only when active. Calling
            // them in the reverse order would lose the liked tint.
            likeButton.setInverted(inverted);
            // A missing primary item counts as not liked.
            likeButton.setActive(primaryItem != null && primaryItem.isLiked());
        }
        if (commentButton != null) {
            commentButton.setIcon(R.drawable.action_comment);
            commentButton.setInverted(inverted);
        }
        if (shareButton != null) {
            shareButton.setIcon(android.R.drawable.ic_menu_share);
            shareButton.setInverted(inverted);
        }
    }

    /**
     * Puts the like and comment counts on their buttons.
     */
    protected void setCommentary(CommentaryResult$Item commentary) {
        if (likeButton != null) {
            // A null commentary gives counts of 0, which the buttons hide.
            likeButton.setCount(commentary != null ? commentary.likeCount : 0);
        }
        if (commentButton != null) {
            commentButton.setCount(commentary != null ? commentary.commentCount : 0);
        }
    }

    /**
     * Measures a view at the size its layout params ask for, or else at its own size.
     */
    protected void measureView(View view) {
        LayoutParams params = view.getLayoutParams();
        // Only a positive size in the params is enforced with EXACTLY. MATCH_PARENT, WRAP_CONTENT
        // and 0 all measure UNSPECIFIED, so the view picks its own size.
        int widthSpec = params != null && params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = params != null && params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }

    /**
     * Lays out the visible views in a row from (left, top), a gap apart, each centred on the row,
     * and returns the height of the row.
     */
    protected int layoutViews(int left, int top, List<View> views) {
        if (views == null) {
            return 0;
        }
        // The first pass finds the tallest visible view, so the second pass can centre each view
        // on that height. INVISIBLE views still take space; only GONE views are skipped.
        int rowHeight = 0;
        for (View view : views) {
            if (view.getVisibility() != GONE) {
                rowHeight = Math.max(rowHeight, view.getMeasuredHeight());
            }
        }
        int x = left;
        for (View view : views) {
            if (view.getVisibility() != GONE) {
                // For example, with top 100, row height 30 and a view 20 high, the view is placed
                // at y 105.
                int y = top + (rowHeight - view.getMeasuredHeight()) / 2;
                view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
                // The gap comes after every placed view, but the returned height does not depend
                // on x.
                x += view.getMeasuredWidth() + gap;
            }
        }
        return rowHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawTopDivider) {
            // The line is a faint white on inverted backgrounds and a faint black otherwise. It
            // runs from padding to width minus padding along y = 0.
            dividerPaint.setColor(inverted ? Color.argb(0x40, 0xff, 0xff, 0xff) : Color.argb(0x20, 0, 0, 0));
            canvas.drawLine(padding, 0, getWidth() - padding, 0, dividerPaint);
        }
    }
}
