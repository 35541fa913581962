/*
 * Renders a profile's summary page as a centered vertical stack: the profile name above one text
 * line per metric. Each bind rebuilds the metric lines from ProfileBioItemView.profileMetrics. The
 * name uses the same fallback as the bio page: the profile title first, then the section's display
 * title.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.gui.item.ItemView;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Metric;
import flipboard.service.Section;

/**
 * The summary page of a profile section: the name and a line for each of the profile's metrics.
 */
public class ProfileSummaryItemView extends LinearLayout implements ItemView {
    final TextView nameView;
    final LinearLayout metricsView;
    private FeedItem item;

    public ProfileSummaryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        nameView.setTextColor(Color.BLACK);
        nameView.setGravity(Gravity.CENTER);
        addView(nameView);
        metricsView = new LinearLayout(context);
        metricsView.setOrientation(VERTICAL);
        metricsView.setGravity(Gravity.CENTER);
        addView(metricsView);
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        this.item = item;
        FeedSectionLink profile = section.meta != null ? section.meta.profileSectionLink : null;
        nameView.setText(profile != null && profile.title != null ? profile.title : section.getDisplayTitle());
        // The lines are cleared first, so rebinding the view replaces the old metrics instead of
        // appending to them.
        metricsView.removeAllViews();
        for (Metric metric : ProfileBioItemView.profileMetrics(section)) {
            TextView line = new TextView(getContext());
            line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            line.setTextColor(Color.DKGRAY);
            line.setGravity(Gravity.CENTER);
            // Each line reads value, a space, then display name, for example "12 Followers".
            line.setText(metric.value + " " + metric.displayName);
            // Each line is tagged with its Metric, so code holding only the line view can reach
            // the metric.
            line.setTag(metric);
            metricsView.addView(line);
        }
        // With no metrics the block is removed from the layout, so the name stays alone in the
        // center.
        metricsView.setVisibility(metricsView.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
