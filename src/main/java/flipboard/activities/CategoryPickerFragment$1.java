/*
 * Touch handler for the search bar: a touch while the field is empty enters search mode, and every
 * touch is then passed to the bar's own handler, whose result is returned.
 */
package flipboard.activities;

import android.view.MotionEvent;
import android.view.View;

import flipboard.app.R;

class CategoryPickerFragment$1 implements View.OnTouchListener {
  final CategoryPickerFragment fragment;

  CategoryPickerFragment$1(CategoryPickerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Search mode means a cleared cloud, a visible search hint and a hidden done button and
    // selection hint; exitSearch reverses it.
    if (this.fragment.searchBar.getText().length() == 0) {
      this.fragment.cloud.visibleTopics.clear();
      this.fragment.searchHint.setVisibility(View.VISIBLE);
      String searchFirstLaunchInstructions = this.fragment.getResources().getString(R.string.cancel);
      this.fragment.searchHint.setText(searchFirstLaunchInstructions);
      this.fragment.doneButton.setVisibility(View.GONE);
      this.fragment.selectionHint.setVisibility(View.GONE);
    }
    return this.fragment.searchBar.onTouch(v, event);
  }
}
