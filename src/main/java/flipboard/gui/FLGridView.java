/*
 * GridView that counts attach and detach events. When detach throws an IllegalArgumentException,
 * it records the error instead of letting it propagate. It also measures against a very tall
 * height limit, so it can take all the height its rows need.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import net.hockeyapp.android.ExceptionHandler;

public class FLGridView extends GridView {
    int attachCount = 0;
    int detachCount = 0;

    public FLGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLGridView(Context context) {
        super(context);
    }

    public FLGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachCount++;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The counter goes up first, so a detach that throws is still counted.
        detachCount++;
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            ExceptionHandler.saveException(new IllegalArgumentException("java.lang.IllegalArgumentException: The observer is null. (caught)"),
                    new FLGridView$1(this));
        }
    }

    //measures the height as if the grid view were practically unbounded
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 keeps the size inside the bits MeasureSpec keeps for a size,
        // since the top two bits hold the mode.
        int realSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, realSpec);
    }
}
