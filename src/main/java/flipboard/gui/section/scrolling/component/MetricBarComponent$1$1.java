/*
 * Runnable that carries a metrics list to MetricBarComponent.updateMetrics through the observer's
 * component.
 */
package flipboard.gui.section.scrolling.component;

import java.util.List;

class MetricBarComponent$1$1 implements Runnable {
    final MetricBarComponent$1 observer;
    final List metrics;

    MetricBarComponent$1$1(MetricBarComponent$1 target, List list) {
        this.observer = target;
        this.metrics = list;
    }

    @Override
    public void run() {
        observer.component.updateMetrics(metrics);
    }
}
