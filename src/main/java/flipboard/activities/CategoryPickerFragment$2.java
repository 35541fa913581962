/*
 * Touch handler for the topic cloud that closes the soft keyboard on each press and, if the search
 * field is empty, leaves search mode.
 */
package flipboard.activities;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class CategoryPickerFragment$2 implements View.OnTouchListener {
  final CategoryPickerFragment fragment;

  CategoryPickerFragment$2(CategoryPickerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Only the initial press acts, and only while attached, since the input method service is
    // fetched from the activity.
    if (event.getAction() == MotionEvent.ACTION_DOWN && this.fragment.getActivity() != null) {
      InputMethodManager inputMethodManager = (InputMethodManager) this.fragment.getActivity().getSystemService(
          Context.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(this.fragment.searchBar.getWindowToken(), 0);
      if (this.fragment.searchBar.getText().length() == 0) {
        this.fragment.exitSearch();
      }
    }
    // Returning false leaves the event unconsumed so the cloud still handles it.
    return false;
  }
}
