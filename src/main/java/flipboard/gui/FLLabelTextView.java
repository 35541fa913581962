/*
 * Sets up an FLTextView in every constructor to show a single line that ends in an ellipsis when
 * the text is too long.
 */
package flipboard.gui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * One-line label (dates, attributions, "top story"): text that does not fit ends in an ellipsis.
 */
public class FLLabelTextView extends FLTextView {

    public FLLabelTextView(Context context) {
        super(context);
        init();
    }

    public FLLabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FLLabelTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs after the superclass constructor has read the XML attributes, so these settings win
     * over them.
     */
    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
