/*
 * Extends the drag-and-drop grid with its own adapter, an optional header row, and spacing and
 * column count read from attributes. init builds the adapter and wires the click, long-click and
 * drop listeners. These share the drag and drop fields declared here. The long-click listener
 * fills the fields, the adapter updates the drop fields as items move, and the drop listener
 * reports and clears them. Items and the header reach the adapter through setItems and
 * setHeaderView, and item views come from the adapter given to setViewAdapter.
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import flipboard.app.R;

import java.util.List;

import net.hockeyapp.android.ExceptionHandler;

import org.askerov.dynamicgrid.DynamicGridView;

public class FLDynamicGridView extends DynamicGridView {
    private int horizontalSpacing;
    /**
     * Mirrors the column count given to the base grid. The adapter and listeners read it to size
     * the header row.
     */
    public int numColumns;

    public FLDynamicGridView$FLDynamicGridAdapter adapter;
    /**
     * Drag state uses adapter positions, which include the header row. dropItem is the item before
     * dropPosition, or null at the first slot.
     */
    int dragPosition;
    Object dragItem;
    int dropPosition;
    Object dropItem;
    boolean dragEnabled;
    public boolean dragging;
    FLDynamicGridView$ViewAdapter viewAdapter;
    /**
     * Lifecycle counters, reported in crash descriptions.
     */
    int attachCount = 0;
    int detachCount = 0;

    public FLDynamicGridView(Context context) {
        super(context);
        init(context, null);
    }

    public FLDynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FLDynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setSelector(R.drawable.grid_selector);
        this.setDrawSelectorOnTop(true);
        this.setWobbleInEditMode(false);

        // Row spacing falls back to the same dimension as column spacing.
        int defaultColumnSpacing = this.getResources().getDimensionPixelSize(R.dimen.grid_default_spacing);
        int defaultRowSpacing = defaultColumnSpacing;
        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.FLDynamicGridView);
            // Styleable indexes 0 to 3 are column spacing, row spacing, column count (default 3)
            // and drag enabled (default false).
            horizontalSpacing = arr.getDimensionPixelOffset(0, defaultColumnSpacing);
            defaultRowSpacing = arr.getDimensionPixelOffset(1, defaultColumnSpacing);
            numColumns = arr.getInt(2, 3);
            dragEnabled = arr.getBoolean(3, false);
            arr.recycle();
        } else {
            horizontalSpacing = defaultColumnSpacing;
            numColumns = 3;
            dragEnabled = false;
        }
        // These call super directly because the overrides below do nothing when the value equals
        // the field that init has just set.
        super.setHorizontalSpacing(horizontalSpacing);
        super.setVerticalSpacing(defaultRowSpacing);
        super.setNumColumns(numColumns);

        adapter = new FLDynamicGridView$FLDynamicGridAdapter(this, context, numColumns);
        setAdapter(adapter);

        setOnItemClickListener(new FLDynamicGridView$1(this));

        setOnItemLongClickListener(new FLDynamicGridView$2(this));

        setOnDropListener(new FLDynamicGridView$3(this));
    }

    @Override
    public void setNumColumns(int numColumns) {
        // Only a changed count takes effect. The adapter gets the new count, and re-setting it
        // makes the grid rebuild its cells.
        if (numColumns != this.numColumns) {
            super.setNumColumns(numColumns);
            this.numColumns = numColumns;
            // The null check covers calls made before init has built the adapter.
            if(adapter != null) {
                // d holds the adapter's column count
                adapter.d = numColumns;
                adapter.notifyDataSetChanged();
                setAdapter(adapter);
            }
        }
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
        if (horizontalSpacing != this.horizontalSpacing) {
            super.setHorizontalSpacing(horizontalSpacing);
            this.horizontalSpacing = horizontalSpacing;
            if(adapter != null) {
                setAdapter(adapter);
            }
        }
    }

    @Override
    public int getLayoutDirection() { // always left-to-right
        return View.LAYOUT_DIRECTION_LTR;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachCount++;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The counter goes up before the super call, so a detach that throws is still counted.
        detachCount++;
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            // The exception is recorded with a fixed message and a description listener instead of
            // being rethrown.
            ExceptionHandler.saveException(new IllegalArgumentException("java.lang.IllegalArgumentException: The observer is null. (caught)"),
                    new FLDynamicGridView$4(this));
        }
    }

    public void setViewAdapter(FLDynamicGridView$ViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
    }

    public void setHeaderView(View headerView) {
        // Moves the layout listener from the old header to the new one, so only the current header
        // sets filler heights.
        if (adapter.headerView != null) {
            adapter.headerView.removeOnLayoutChangeListener(adapter);
        }
        adapter.headerView = headerView;
        headerView.addOnLayoutChangeListener(adapter);
        // If items already exist, the list is rebuilt so the header row's placeholders are added.
        // Otherwise the next setItems adds them.
        if (adapter.items != null) {
            adapter.a(adapter.items);
        }
    }

    public void setItems(List<?> items) {
        adapter.a(items);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int getColumnWidthSafe() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return getColumnWidth();
        } else {
            // Before API 16 the width is computed as (measured width - (numColumns-1) * spacing) /
            // numColumns. Example: 320 px wide, 3 columns and 10 px spacing give 100 px.
            int totalSpace = (numColumns - 1) * horizontalSpacing;
            return (getMeasuredWidth() - totalSpace) / numColumns;
        }
    }
}
