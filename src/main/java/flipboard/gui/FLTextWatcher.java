/*
 * Subclasses implement only afterTextChanged; the two earlier callbacks do nothing here, so
 * overriding them is optional.
 */
package flipboard.gui;

import android.text.TextWatcher;

/**
 * A TextWatcher for those that only act after the text changed.
 */
public abstract class FLTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
