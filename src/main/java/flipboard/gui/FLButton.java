/*
 * Button that sets all-caps and a typeface from XML attributes when built. On attach it falls back
 * to the manager's default typeface if none is set, and when inside a parent view it posts an
 * FLButtonRunnable with the minimum touch target size.
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;

public class FLButton extends Button {
    /**
     * The annotation covers setAllCaps, reached through applyTypeface, which is an API 14 method.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public FLButton(Context context) {
        super(context, null);
        applyTypeface(context, null);
        AndroidUtil.preparePaint(getPaint());
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public FLButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyTypeface(context, attributeSet);
        AndroidUtil.preparePaint(getPaint());
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public FLButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        applyTypeface(context, attributeSet);
        AndroidUtil.preparePaint(getPaint());
    }

    /**
     * Style comes from the first FLTextView attribute; failing that, the raw android textStyle
     * value 0x1 (bold) or 0x3 (bold and italic) maps to bold, and anything else maps to normal.
     */
    private void applyTypeface(Context context, AttributeSet attributeSet) {
        String style;
        if (attributeSet != null) {
            TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.FLTextView);

            String allcaps = attributeSet.getAttributeValue("http://schemas.android.com/apk/res/android", "textAllCaps");
            // Boolean.valueOf gives true only for the text true in any case; any other value, or
            // none, turns all-caps off.
            setAllCaps(allcaps != null ? Boolean.valueOf(allcaps) : false);

            style = array.getString(0);
            if (style == null) {
                String attr = attributeSet.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
                if (attr != null && ("0x1".equals(attr) || "0x3".equals(attr))) {
                    style = "bold";
                } else {
                    style = "normal";
                }
            }
            array.recycle();
        } else {
            setAllCaps(false);
            style = "normal";
        }
        setTypeface(FlipboardManager.instance.getTypeface(style));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Falls back to the default typeface only when the constructor left none set.
        if (getTypeface() == null) {
            setTypeface(FlipboardManager.instance.defaultTypeface);
        }
        // Skips the post when the parent is not a View.
        if (View.class.isInstance(getParent())) {
            int padding = getResources().getDimensionPixelSize(R.dimen.min_touch_target_size);
            FlipboardManager.instance.postOnMainThread(new FLButtonRunnable(this, this, padding));
        }
    }
}
