package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.gui.actionbar.FLActionBar;

/**
 * Bar along the bottom of a tablet article page. On the first page it shows only the item's
 * actions; once past it, also the article title.
 */
public class SocialBarTablet extends FLActionBar {

    public boolean pastFirstPage;
    private CharSequence title;

    public SocialBarTablet(Context context) {
        super(context);
    }

    public SocialBarTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setArticleTitle(CharSequence title) {
        this.title = title;
        setPastFirstPage(pastFirstPage);
    }

    public void setPastFirstPage(boolean pastFirstPage) {
        this.pastFirstPage = pastFirstPage;
        if (title != null) {
            setTitle(pastFirstPage ? title : null);
        }
        invalidate();
    }
}
