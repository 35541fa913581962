/*
 * Two-page flipper for first run. Page 0 is the cover, inflated from a layout with its terms links
 * set up. Page 1 is a header, a SelectCategoriesGrid and a done button. setup must run before the
 * page methods mean anything, because it builds both pages and the done button; calling it again
 * rebuilds them. The cover's start button moves to page 1, the done button hands off to
 * FirstRunActivity.doneSelecting, and setDoneEnabled toggles that button from outside.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import flipboard.activities.FirstRunActivity;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewFlipper;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.FirstRunSection;

import java.util.Set;

/**
 * First run on tablets and fresh installs: the cover page, then a grid of categories to pick
 * with a done button that is enabled once enough are picked.
 */
public class FirstRunView extends FLViewFlipper {

    /**
     * Child indices of the two pages, in the order setup adds them.
     */
    static final int PAGE_COVER = 0;
    static final int PAGE_CATEGORIES = 1;

    private SelectCategoriesGrid grid;
    private FLButton doneButton;

    public FirstRunView(Context context) {
        super(context);
    }

    /**
     * Builds the pages: the cover, whose start button moves on to the categories, and the grid of
     * the config's sections, with the selected ones marked.
     */
    public void setup(ConfigFirstLaunch config, Set<FirstRunSection> selectedSections) {
        // Clears the pages of an earlier setup so the indices stay 0 and 1.
        removeAllViews();
        final Context context = getContext();
        View cover = LayoutInflater.from(context).inflate(R.layout.cover_view, this, false);
        FirstRunActivity.setTOSLinks(cover);
        View startButton = cover.findViewById(R.id.cover_view_get_started_button);
        // If the layout lacks the start button, the cover has no way forward from here.
        if (startButton != null) {
            startButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentViewIndex(PAGE_CATEGORIES);
                }
            });
        }
        addView(cover);

        LinearLayout categories = new LinearLayout(context);
        categories.setOrientation(LinearLayout.VERTICAL);
        FLTextView header = new FLTextView(context);
        header.setText(R.string.first_run_pick_categories);
        // 16 dp in pixels; at density 2 this is 32.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding, padding, padding);
        header.setTextSize(20);
        categories.addView(header);
        grid = new SelectCategoriesGrid(context);
        grid.setSections(config.SectionsToChooseFrom, selectedSections);
        // Zero height with weight 1 lets the grid take the space left over after the header and
        // the done button.
        categories.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        doneButton = new FLButton(context);
        doneButton.setText(R.string.done_button);
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside a FirstRunActivity the done button does nothing.
                if (context instanceof FirstRunActivity) {
                    ((FirstRunActivity) context).doneSelecting(v);
                }
            }
        });
        categories.addView(doneButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(categories);
    }

    public void setCurrentViewIndex(int index) {
        // Indices outside the built pages are ignored, so nothing changes before setup has run.
        if (index >= 0 && index < getChildCount()) {
            setDisplayedChild(index);
        }
    }

    public int getCurrentViewIndex() {
        return getDisplayedChild();
    }

    public void setDoneEnabled(boolean enabled) {
        // Does nothing before setup creates the button.
        if (doneButton != null) {
            doneButton.setEnabled(enabled);
        }
    }

    public FirstRunView$PageType getCurrentPageType() {
        // Any page other than the cover counts as the category selector.
        return getDisplayedChild() == PAGE_COVER ? FirstRunView$PageType.cover : FirstRunView$PageType.category_selector;
    }
}
