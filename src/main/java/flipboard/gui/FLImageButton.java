/*
 * ImageButton that, once attached, checks its parent. If the parent is a View, it posts a task to
 * the shared manager. The task carries the parent, the button itself and the minimum touch-target
 * size in pixels.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageButton;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

public class FLImageButton extends ImageButton {

    public FLImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final ViewParent parentView = this.getParent();
        // Nothing is posted when the parent is not a View, for example when the button is a
        // window's root view.
        if(View.class.isInstance(parentView)) {
            int expectedSize = getResources().getDimensionPixelSize(R.dimen.min_touch_target_size);
            FlipboardManager.instance.post(new FLImageButton$1(this, parentView, this, expectedSize));
        }
    }
}
