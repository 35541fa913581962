package flipboard.gui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the clear icon of the text field in step with its text.
 */
class FLEditText$1 implements TextWatcher {
    final FLEditText editText;

    FLEditText$1(FLEditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        editText.updateClearButton();
    }
}
