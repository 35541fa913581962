/*
 * Renders the phone cover of a profile section by extending the bio page with one more white line
 * in its text box. That line joins every profile metric with a bullet separator. It is rebuilt
 * after the base bind has filled the picture, avatar, name and description.
 */
package flipboard.gui.section.scrolling.header;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import flipboard.gui.section.item.ProfileBioItemView;
import flipboard.model.FeedItem;
import flipboard.model.Metric;
import flipboard.service.Section;

import java.util.List;

/**
 * The cover of a profile section on a phone: the profile's picture, avatar, name and description,
 * with its metrics on one line below.
 */
public class ProfileCover extends ProfileBioItemView {
    final TextView metricsView;

    public ProfileCover(Context context, AttributeSet attrs) {
        super(context, attrs);
        metricsView = new TextView(context);
        metricsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        metricsView.setTextColor(Color.WHITE);
        metricsView.setGravity(Gravity.CENTER);
        // Added to the inherited text box after the description, so the metrics line sits at the
        // bottom of the centered stack.
        textBox.addView(metricsView);
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        super.bindItem(section, item);
        StringBuilder line = new StringBuilder();
        List<Metric> metrics = profileMetrics(section);
        for (Metric metric : metrics) {
            if (line.length() > 0) {
                // The separator goes only between entries, so two metrics read "12 Followers  •  3
                // Magazines", with no leading or trailing bullet.
                line.append("  \u2022  ");
            }
            line.append(metric.value).append(' ').append(metric.displayName);
        }
        // With no metrics, the line is set to empty text but stays in the layout.
        metricsView.setText(line);
    }
}
