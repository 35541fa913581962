/*
 * Shows the first-run sections as a three-column grid of square tiles, each an image with a tint
 * overlay and a title. setSections copies the section list, keeps the selected set by reference
 * and rebinds the adapter. TileAdapter builds or reuses tiles and styles them through updateTile,
 * which is public so a single tile can be restyled when its selection changes. Taps go to the
 * FirstRunActivity hosting the grid, with the section stored as the tile's tag.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import flipboard.activities.FirstRunActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.model.FirstRunSection;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Grid of the sections offered on first run: each tile shows the section's image and title and is
 * marked while selected; a tap goes to FirstRunActivity.onTileClicked.
 */
public class SelectCategoriesGrid extends GridView {

    static final int SELECTED_TEXT_COLOR = 0xffffffff;
    static final int NORMAL_TEXT_COLOR = 0xffdddddd;
    static final int SELECTED_OVERLAY = 0x99e12828;
    static final int NORMAL_OVERLAY = 0x66000000;

    /**
     * A private copy of the offered sections, so the caller's list can change without affecting
     * the grid.
     */
    private final List<FirstRunSection> sections = new ArrayList<>();
    /**
     * Held by reference, not copied, so changes to the caller's set show on the next rebind; when
     * it is null every tile is unselected.
     */
    private Set<FirstRunSection> selectedSections;

    public SelectCategoriesGrid(Context context) {
        super(context);
        setNumColumns(3);
        // 4 dp gaps in pixels, used between both columns and rows.
        int spacing = Math.round(4 * getResources().getDisplayMetrics().density);
        setHorizontalSpacing(spacing);
        setVerticalSpacing(spacing);
        setAdapter(new TileAdapter());
    }

    public void setSections(List<FirstRunSection> sections, Set<FirstRunSection> selectedSections) {
        this.sections.clear();
        if (sections != null) {
            this.sections.addAll(sections);
        }
        this.selectedSections = selectedSections;
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    /**
     * Shows a tile as selected or not: overlay tint and text color.
     */
    public static void updateTile(Context context, View tile, FLStaticTextView textView, FirstRunSection section, boolean isSelected) {
        // The tile is expected to hold the overlay and text built in getView; if either is missing
        // it is skipped rather than failing.
        View overlay = tile.findViewById(R.id.first_launch_tile_overlay);
        if (overlay != null) {
            overlay.setBackgroundColor(isSelected ? SELECTED_OVERLAY : NORMAL_OVERLAY);
        }
        if (textView != null) {
            textView.setText(section.title);
            textView.setTextColor(isSelected ? SELECTED_TEXT_COLOR : NORMAL_TEXT_COLOR);
        }
        // Selected state and content description follow the section on every call.
        tile.setSelected(isSelected);
        tile.setContentDescription(section.title);
    }

    private class TileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sections.size();
        }

        @Override
        public FirstRunSection getItem(int position) {
            return sections.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            // A recycled tile is reused as is; only new tiles get their children and click
            // listener built.
            FrameLayout tile = (FrameLayout) convertView;
            if (tile == null) {
                tile = new FrameLayout(context);
                // Tiles are as tall as a column is wide, which makes them square. Before the grid
                // knows its column width, a third of the parent's width is used, with a floor of 1
                // pixel. Example: a 900 px parent with no column width yet gives 300.
                int width = getColumnWidth() > 0 ? getColumnWidth() : parent.getWidth() / 3;
                tile.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Math.max(width, 1)));
                FLImageView image = new FLImageView(context);
                image.setId(R.id.first_launch_tile_image);
                tile.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                View overlay = new View(context);
                overlay.setId(R.id.first_launch_tile_overlay);
                tile.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                FLStaticTextView text = new FLStaticTextView(context);
                text.setId(R.id.first_launch_tile_text);
                int padding = Math.round(8 * getResources().getDisplayMetrics().density);
                text.setPadding(padding, padding, padding, padding);
                tile.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                tile.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The context is checked at tap time, and the tap does nothing outside
                        // FirstRunActivity.
                        if (getContext() instanceof FirstRunActivity) {
                            ((FirstRunActivity) getContext()).onTileClicked(v);
                        }
                    }
                });
            }
            FirstRunSection section = sections.get(position);
            // The tag and image are set on every bind, since a reused tile may now show a
            // different section.
            tile.setTag(section);
            ((FLImageView) tile.findViewById(R.id.first_launch_tile_image)).setImage(section.imageURL);
            // Selection is looked up in the set, so FirstRunSection equality decides which tiles
            // are marked.
            updateTile(context, tile, (FLStaticTextView) tile.findViewById(R.id.first_launch_tile_text), section,
                    selectedSections != null && selectedSections.contains(section));
            return tile;
        }
    }
}
