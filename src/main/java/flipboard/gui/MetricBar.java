/*
 * Horizontal row that keeps its item holders in a public map, along with style values the holders
 * read, such as colors, pixel text sizes and font names; setItemState pushes the enabled state to
 * every held item.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Row of metrics of a profile (magazines, followers, ...), each a value over its label; the
 * item views are kept by metric type so an update reuses them.
 */
public class MetricBar extends LinearLayout {

    /**
     * Keyed by metric type; reset must clear it together with the views so no stale holder
     * remains.
     */
    public final Map<String, MetricBar$MetricItemViewHolder> itemHolders = new HashMap<>();
    /**
     * Whether the metric items take taps.
     */
    public boolean itemState = true;
    public int labelTextColor = 0xff8c8c8c;
    public int valueTextColor = 0xff222222;
    public float labelTextSize;
    public float valueTextSize;
    public String labelFont = "normal";
    public String valueFont = "bold";

    public MetricBar(Context context) {
        super(context);
        init();
    }

    public MetricBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // SP converts with the scaled density, e.g. 12 sp at a scaled density of 2 is 24 px.
        labelTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        valueTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
    }

    /**
     * Drops all metric items.
     */
    public void reset() {
        removeAllViews();
        itemHolders.clear();
    }

    public void setItemState(boolean enabled) {
        // Stored in itemState as well as applied to every current holder.
        itemState = enabled;
        for (MetricBar$MetricItemViewHolder holder : itemHolders.values()) {
            MetricBar$MetricItemViewHolder.applyState(holder, enabled);
        }
    }
}
