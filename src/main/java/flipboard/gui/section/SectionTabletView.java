/*
 * Page flipper for one section fragment. It keeps the fragment so that views inside its pages can
 * reach it, and collects ItemView instances from a range of pages by walking each page's view
 * tree. When the loading page is removed, it pulls the current index back into range and refreshes
 * its pages.
 */
package flipboard.gui.section;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.item.ItemView;

import java.util.List;

/**
 * The flipper a section fragment pages through: it flips vertically on phones and horizontally on
 * tablets, and finds the item views shown on its pages.
 */
public class SectionTabletView extends FlipTransitionViews {
    final SectionFragment fragment;

    public SectionTabletView(Context context, SectionFragment fragment) {
        // The flag passed to the flipper is the opposite of the fragment's isTablet.
        super(context, !fragment.isTablet);
        this.fragment = fragment;
    }

    public SectionFragment getFragment() {
        return fragment;
    }

    /**
     * Adds every ItemView in the view's tree, the view itself included, to the list.
     */
    public static void collectItemViews(View view, List<ItemView> itemViews) {
        if (view instanceof ItemView) {
            // The tree is searched depth first, with each view added before its children, so
            // ItemViews nested inside other ItemViews are collected too.
            itemViews.add((ItemView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectItemViews(group.getChildAt(i), itemViews);
            }
        }
    }

    /**
     * Adds the item views of the pages from index {@code from} up to, not including, {@code to}.
     */
    public void collectItemViewsInRange(int from, int to, List<ItemView> itemViews) {
        // The range is clamped to the pages that exist. For example, from -2 to 10 with 5 pages
        // visits pages 0 to 4.
        int end = Math.min(to, getNumberOfPages());
        for (int i = Math.max(0, from); i < end; i++) {
            View page = getPageView(i);
            // Pages the flipper returns as null are skipped.
            if (page != null) {
                collectItemViews(page, itemViews);
            }
        }
    }

    /**
     * Shows a real page again once the loading page is gone.
     */
    public void onLoadingPageRemoved() {
        // An index past the last page moves back to the last page, or to 0 when no pages are left.
        // For example, index 5 with 5 pages becomes 4.
        setCurrentViewIndex(Math.min(getCurrentViewIndex(), Math.max(0, getNumberOfPages() - 1)));
        refreshPages();
    }
}
