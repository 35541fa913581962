/*
 * Lets callers set text, color, size and visibility without knowing which of the app's text views
 * they hold.
 */
package flipboard.gui;

/**
 * Text views of the app (FLTextView, FLEditText, ...) share these calls, so callers can hold any of
 * them.
 */
public interface FLTextIntf {

    void setText(CharSequence text);

    void setTextColor(int color);

    void setTextSizeWithUnit(int unit, int size);

    void setVisibility(int visibility);
}
