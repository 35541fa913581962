/*
 * Fills a MetricBar with up to three metric items and forwards taps on them as Metric objects.
 * Data arrives through commentaryObserver, which posts each metrics list to updateMetrics. Item
 * views are kept in the bar's itemHolders map by metric type and reused across updates. An
 * "articles" metric goes to articleCountListener instead of the bar when that listener is set.
 */
package flipboard.gui.section.scrolling.component;

import android.view.View;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.MetricBar;
import flipboard.gui.MetricBar$MetricItemViewHolder;
import flipboard.model.Metric;
import flipboard.service.Flap$CommentaryObserver;

import java.util.List;

public class MetricBarComponent implements View.OnClickListener {
    public final MetricBar metricBar;
    public MetricBarComponent(MetricBar metricBar) {
        this.metricBar = metricBar;
    }

    public MetricBarComponent$OnMetricClickListener metricClickListener;
    @Override
    public void onClick(View view) {
        // Expects the clicked item's tag to hold its Metric.
        if (metricClickListener != null) {
            metricClickListener.onMetricClick((Metric) view.getTag());
        }
    }

    public final void updateMetrics(List<Metric> metrics) {
        metricBar.reset();
        // The cap counts every metric, the "articles" one too. With a listener set, [articles, a,
        // b] gives a cap of 2 and shows a and b, while five other metrics show only the first
        // three.
        int metricsCount = Math.min(3, metrics.size());
        int flippedCount = 0;
        for (Metric metric : metrics) {
            // Without articleCountListener, an "articles" metric is shown like any other.
            if (articleCountListener != null && "articles".equals(metric.type)) {
                articleCountListener.onArticleCount(metric.displayName, metric.value);
            } else if (flippedCount < metricsCount) {
                // reuse the existing item view for this metric type, or create one
                MetricBar$MetricItemViewHolder holder = metricBar.itemHolders.get(metric.type);
                // Two metrics of the same type share one holder, so the later one overwrites the
                // texts and still counts toward the cap.
                if (holder != null) {
                    MetricBar$MetricItemViewHolder.setTexts(holder, metric.displayName, metric.value);
                    MetricBar$MetricItemViewHolder.setOnClickListener(holder, this);
                    MetricBar$MetricItemViewHolder.applyState(holder, metricBar.itemState);
                } else {
                    LinearLayout layout = (LinearLayout) View.inflate(metricBar.getContext(), R.layout.metric_bar_item, null);
                    MetricBar$MetricItemViewHolder newHolder = new MetricBar$MetricItemViewHolder(metricBar, metric, layout);
                    // A new item takes the bar's colours, sizes and fonts before its texts, click
                    // handler and state are set.
                    MetricBar$MetricItemViewHolder.setTextColors(newHolder, metricBar.labelTextColor, metricBar.valueTextColor);
                    MetricBar$MetricItemViewHolder.setTextSizes(newHolder, metricBar.labelTextSize, metricBar.valueTextSize);
                    MetricBar$MetricItemViewHolder.setFonts(newHolder, metricBar.labelFont, metricBar.valueFont);
                    MetricBar$MetricItemViewHolder.setTexts(newHolder, metric.displayName, metric.value);
                    MetricBar$MetricItemViewHolder.setOnClickListener(newHolder, this);
                    MetricBar$MetricItemViewHolder.applyState(newHolder, metricBar.itemState);
                    metricBar.itemHolders.put(metric.type, newHolder);
                    metricBar.addView(layout);
                }
                ++flippedCount;
            }
        }
    }

    public MetricBarComponent$ArticleCountMetricListener articleCountListener;

    public final Flap$CommentaryObserver commentaryObserver = new MetricBarComponent$1(this);

}
