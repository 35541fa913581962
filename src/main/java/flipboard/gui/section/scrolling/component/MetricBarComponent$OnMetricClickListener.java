/*
 * Receives the Metric behind a tapped metric-bar item.
 */
package flipboard.gui.section.scrolling.component;

import flipboard.model.Metric;

public interface MetricBarComponent$OnMetricClickListener {
    void onMetricClick(Metric metric);
}
