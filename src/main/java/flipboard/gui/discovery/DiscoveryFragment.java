/*
 * Fragment whose whole view is an FLSearchView, built anew on each view creation. setSearchText
 * sends a query to that view, or keeps it until the next onCreateView applies it.
 */
package flipboard.gui.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardFragment;
import flipboard.gui.FLSearchView;

/**
 * The discovery tab: section search; the results open their section.
 */
public class DiscoveryFragment extends FlipboardFragment {

    FLSearchView searchView;
    /**
     * Query waiting for the view; it is cleared once applied so a later view does not run it
     * again.
     */
    private String pendingSearchText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchView = new FLSearchView(getActivity());
        if (pendingSearchText != null) {
            searchView.setQuery(pendingSearchText);
            pendingSearchText = null;
        }
        return searchView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference routes later queries into pendingSearchText instead of to a view
        // that is no longer shown.
        searchView = null;
    }

    /**
     * Searches for text, now if the tab's view exists, else once it is created.
     */
    public void setSearchText(String text) {
        if (searchView != null) {
            searchView.setQuery(text);
        } else {
            pendingSearchText = text;
        }
    }
}
