/*
 * Action bar set up at construction through configure(true, true), which can draw a thin divider
 * across its bottom edge after its children. Both constructors run init, which prepares the
 * divider paint; setDividerEnabled invalidates the view so the divider appears or disappears on
 * the next draw.
 */
package flipboard.gui.actionbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Action bar used as a screen's toolbar: a title with an up button, and optionally a thin divider
 * along its bottom edge.
 */
public class FLToolbar extends FLActionBar {

    private final Paint dividerPaint = new Paint();
    private boolean dividerEnabled;

    public FLToolbar(Context context) {
        super(context);
        init();
    }

    public FLToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        dividerPaint.setColor(0x1f000000);
        // At least 1 px: density 0.75 gives 1 px, and density 3 gives 3 px.
        dividerPaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        setWillNotDraw(false);
        configure(true, true);
    }

    public void setTitle(int resId) {
        setTitle(getContext().getText(resId));
    }

    public void setDividerEnabled(boolean enabled) {
        dividerEnabled = enabled;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dividerEnabled) {
            // Raised by half the stroke so the whole line stays inside the view: height 100 with a
            // 2 px stroke gives y = 99, covering 98 to 100.
            float y = getHeight() - dividerPaint.getStrokeWidth() / 2;
            canvas.drawLine(0, y, getWidth(), y, dividerPaint);
        }
    }
}
