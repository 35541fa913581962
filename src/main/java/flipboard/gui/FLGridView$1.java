/*
 * Builds the crash description sent when the grid's detach throws. It adds the view's resource
 * name and its attach and detach counters to the base description.
 */
package flipboard.gui;

import flipboard.service.FlCrashListener;

class FLGridView$1 extends FlCrashListener {
    final FLGridView gridView;

    FLGridView$1(FLGridView view) {
        super();
        gridView = view;
    }

    @Override
    public final String getDescription() {
        StringBuilder builder = new StringBuilder(super.getDescription()).append("\n\n");
        builder.append("view_id = ").append(gridView.getResources().getResourceName(gridView.getId())).append("\n\n");
        builder.append("attachCount = ").append(gridView.attachCount).append("detachCount = ").append(gridView.detachCount).append("\n\n");
        return builder.toString();
    }
}
