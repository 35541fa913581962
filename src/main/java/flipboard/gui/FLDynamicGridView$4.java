/*
 * Builds the crash description sent when the dynamic grid's detach throws. It adds the view's
 * resource name and its attach and detach counters to the base description.
 */
package flipboard.gui;

import flipboard.service.FlCrashListener;

class FLDynamicGridView$4 extends FlCrashListener {
    final FLDynamicGridView dynamicGridView;

    FLDynamicGridView$4(FLDynamicGridView view) {
        super();
        dynamicGridView = view;
    }

    @Override
    public final String getDescription() {
        StringBuilder builder = new StringBuilder(super.getDescription()).append("\n\n");
        builder.append("view_id = ").append(dynamicGridView.getResources().getResourceName(dynamicGridView.getId())).append("\n\n");
        builder.append("attachCount = ").append(dynamicGridView.attachCount).append("detachCount = ").append(dynamicGridView.detachCount).append("\n\n");
        return builder.toString();
    }
}
