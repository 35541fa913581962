/*
 * Leaves search when the keyboard closes while the search bar is empty.
 */
package flipboard.activities;

import flipboard.gui.FLEditText$OnKeyBoardCloseListener;

/**
 * Closing the keyboard with an empty query leaves search mode.
 */
class CategoryPickerFragment$3 implements FLEditText$OnKeyBoardCloseListener {
    final CategoryPickerFragment fragment;

    CategoryPickerFragment$3(CategoryPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onKeyBoardClose() {
        // A query that still has text keeps search mode, so its results stay on screen.
        if (fragment.searchBar.getText().length() == 0) {
            fragment.exitSearch();
        }
    }
}
