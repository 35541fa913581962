/*
 * Commentary observer behind MetricBarComponent.commentaryObserver; it pulls the profile metrics
 * out of a result and schedules updateMetrics through FlipboardManager.post.
 */
package flipboard.gui.section.scrolling.component;

import flipboard.model.CommentaryResult;
import flipboard.model.Metric;
import flipboard.service.Flap$CommentaryObserver;
import flipboard.service.FlipboardManager;

import java.util.List;

class MetricBarComponent$1 implements Flap$CommentaryObserver {
    final MetricBarComponent component;
    MetricBarComponent$1(MetricBarComponent target) {
        this.component = target;
    }

    @Override
    public final void onCommentary(Object info) {
        // The result is cast to CommentaryResult. A null metric list leaves the bar as it was, and
        // so does an error.
        List<Metric> metrics = ((CommentaryResult) info).getProfileMetrics();
        if (metrics != null) {
            FlipboardManager.instance.post(new MetricBarComponent$1$1(this, metrics));
        }
    }


    @Override
    public final void onError(String errorMessage) {
    }


}
