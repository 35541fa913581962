/*
 * Wraps one inflated metric item layout and finds its value and label views once; the static
 * helpers then set texts, colors, sizes, fonts, click handling and enabled state on a given
 * holder. The layout must hold views with the ids metric_value and metric_label, or the helpers
 * fail on null.
 */
package flipboard.gui;

import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.model.Metric;
import flipboard.service.FlipboardManager;

/**
 * The views of one metric of a MetricBar: its value and its label; the item view carries the
 * Metric as its tag.
 */
public class MetricBar$MetricItemViewHolder {
    final MetricBar bar;
    final LinearLayout layout;
    final TextView valueView;
    final TextView labelView;

    public MetricBar$MetricItemViewHolder(MetricBar bar, Metric metric, LinearLayout layout) {
        this.bar = bar;
        this.layout = layout;
        this.valueView = (TextView) layout.findViewById(R.id.metric_value);
        this.labelView = (TextView) layout.findViewById(R.id.metric_label);
        // A click listener can read the Metric back from the tag.
        layout.setTag(metric);
        // Zero width with weight 1 gives each item an equal share of the bar, e.g. 3 items in 300
        // px get 100 px each.
        layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    public static void setTexts(MetricBar$MetricItemViewHolder holder, String label, String value) {
        holder.labelView.setText(label);
        holder.valueView.setText(value);
    }

    public static void setOnClickListener(MetricBar$MetricItemViewHolder holder, View.OnClickListener listener) {
        holder.layout.setOnClickListener(listener);
    }

    public static void applyState(MetricBar$MetricItemViewHolder holder, boolean enabled) {
        holder.layout.setEnabled(enabled);
        // Setting a click listener makes a view clickable again, so call this after
        // setOnClickListener for a disabled state to hold.
        holder.layout.setClickable(enabled);
    }

    public static void setTextColors(MetricBar$MetricItemViewHolder holder, int labelColor, int valueColor) {
        holder.labelView.setTextColor(labelColor);
        holder.valueView.setTextColor(valueColor);
    }

    public static void setTextSizes(MetricBar$MetricItemViewHolder holder, float labelSize, float valueSize) {
        // Sizes are in pixels, as MetricBar keeps them.
        holder.labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        holder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize);
    }

    public static void setFonts(MetricBar$MetricItemViewHolder holder, String labelFont, String valueFont) {
        holder.labelView.setTypeface(FlipboardManager.instance.getTypeface(labelFont));
        holder.valueView.setTypeface(FlipboardManager.instance.getTypeface(valueFont));
    }
}
