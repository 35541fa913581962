/*
 * After every text change, asks the owning FLEditText to update its clear button so it matches the
 * text.
 */
package flipboard.gui;

import android.text.Editable;

/**
 * Keeps the clear icon of the text field in step with its text.
 */
class FLEditText$1 extends FLTextWatcher {
    final FLEditText editText;

    FLEditText$1(FLEditText editText) {
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        editText.updateClearButton();
    }
}
