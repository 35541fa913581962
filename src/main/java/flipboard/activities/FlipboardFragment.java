/*
 * Gives the app's fragments two hooks a host activity can call: passing a menu item on to the
 * fragment's own onOptionsItemSelected, and finding and refreshing the action bar inside the
 * fragment's view, which exists only between onCreateView and onDestroyView.
 */
package flipboard.activities;

import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.actionbar.FLActionBar;

/**
 * Base of the app's fragments, hosted by a FlipboardActivity.
 */
public class FlipboardFragment extends Fragment {
    /**
     * The host hands menu items to the fragment of the current tab first; true when the fragment
     * used the item.
     */
    public boolean handleOptionsItemSelected(MenuItem item) {
        return onOptionsItemSelected(item);
    }

    /**
     * The action bar in the fragment's view, or null.
     */
    public FLActionBar getActionBar() {
        View view = getView();
        // getView is null before onCreateView and after the view is destroyed, so the lookup then
        // yields null instead of throwing; the cast assumes any view with id action_bar is an
        // FLActionBar.
        return view != null ? (FLActionBar) view.findViewById(R.id.action_bar) : null;
    }

    /**
     * Does nothing when there is no view or no action_bar in it.
     */
    public void refreshActionBar() {
        FLActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.refresh();
        }
    }
}
