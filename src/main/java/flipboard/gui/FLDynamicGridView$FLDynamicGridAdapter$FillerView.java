/*
 * Adds itself to the adapter's fillerViews when built, and at each measure copies the header's
 * current height; width follows the measure spec as usual.
 */
package flipboard.gui;

import android.content.Context;
import android.view.View;

/**
 * Empty cell that fills the rest of the header's row; it takes the header's height.
 */
class FLDynamicGridView$FLDynamicGridAdapter$FillerView extends View {
    final FLDynamicGridView$FLDynamicGridAdapter adapter;

    FLDynamicGridView$FLDynamicGridAdapter$FillerView(FLDynamicGridView$FLDynamicGridAdapter adapter, Context context) {
        super(context);
        this.adapter = adapter;
        adapter.fillerViews.add(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = adapter.headerView;
        // The header's height is read at measure time, so the filler is 0 high while there is no
        // header or it has not been laid out.
        int height = header != null ? header.getHeight() : 0;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), Math.max(height, getSuggestedMinimumHeight()));
    }
}
