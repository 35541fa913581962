/*
 * Click listener built with a picker cloud and its search bar. A tap focuses the bar and asks the
 * input method service, found through the cloud's context, to show the keyboard for it.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import flipboard.gui.FLSearchBar;

/**
 * Tapping the search hint under the cloud moves the focus to the search bar and opens the
 * keyboard.
 */
public class CategoryPickerCloud$2 implements View.OnClickListener {
    final CategoryPickerCloud cloud;
    final FLSearchBar searchBar;

    public CategoryPickerCloud$2(CategoryPickerCloud cloud, FLSearchBar searchBar) {
        this.cloud = cloud;
        this.searchBar = searchBar;
    }

    @Override
    public void onClick(View v) {
        // Focus comes first, because the keyboard is requested for the focused bar.
        searchBar.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) cloud.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(searchBar, InputMethodManager.SHOW_IMPLICIT);
    }
}
