/*
 * Receives the display name and value of an "articles" metric.
 */
package flipboard.gui.section.scrolling.component;

public interface MetricBarComponent$ArticleCountMetricListener {
    void onArticleCount(String displayName, String count);
}
