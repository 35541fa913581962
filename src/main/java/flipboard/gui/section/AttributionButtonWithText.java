/*
 * A horizontal row with an icon and a count label, used for the like, comment and share actions.
 * setCount shows or hides the label; setInverted colors the icon and text. setActive marks the
 * selected state and tints the icon red. setActive(false) leaves the tint as it is, so callers set
 * inversion before activity.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A social action button of an attribution: an icon and, when there is one, a count.
 */
public class AttributionButtonWithText extends LinearLayout {
    final ImageView iconView;
    final TextView textView;

    public AttributionButtonWithText(Context context) {
        this(context, null);
    }

    public AttributionButtonWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 6dp of horizontal padding around the button, and half of it between the icon and the
        // count.
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        iconView = new ImageView(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setPadding(padding / 2, 0, 0, 0);
        // The count starts hidden until setCount receives a positive number.
        textView.setVisibility(View.GONE);
        addView(iconView);
        addView(textView);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    /**
     * Shows the count next to the icon; counts of zero or less are hidden.
     */
    public void setCount(int count) {
        if (count > 0) {
            textView.setText(String.valueOf(count));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setText(null);
            textView.setVisibility(View.GONE);
        }
    }

    public void setInverted(boolean inverted) {
        textView.setTextColor(inverted ? Color.WHITE : Color.DKGRAY);
        // The color filter tints the whole icon, so any icon drawable takes the theme color.
        iconView.setColorFilter(inverted ? Color.WHITE : Color.DKGRAY);
    }

    public void setActive(boolean active) {
        // Setting the selected state lets state-list backgrounds react. The red tint is added only
        // when the button is active.
        setSelected(active);
        if (active) {
            iconView.setColorFilter(Color.rgb(0xe1, 0x28, 0x28));
        }
    }
}
