/*
 * Tints the image through a color filter picked by pressed and checked state, and makes the view
 * Checkable by adding state_checked to its drawable state. Colors come from XML attributes or the
 * setters, each of which calls updateColors. That method derives any missing pressed colors and
 * builds a four-entry ColorStateList, and drawableStateChanged applies the entry matching the
 * current state. Single-color mode sets one fixed filter, and without a default color the filter
 * is cleared.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.util.ColorFilterUtil;

/**
 * An image view that is cameleon colored: its drawable is tinted according to its pressed and checked state.
 */
public class FLCameleonImageView extends ImageView implements Checkable {
    private ColorStateList colorStateList;
    public int defaultColor = Color.GRAY;
    public int pressedColor = Color.DKGRAY;
    public int checkedColor = defaultColor;
    public int checkedPressedColor = pressedColor;
    /**
     * Each has flag records that its color was set; updateColors derives the pressed colors whose
     * flag is false.
     */
    public boolean hasDefaultColor = false;
    public boolean hasPressedColor = false;
    public boolean hasCheckedPressedColor = false;

    /**
     * When true, defaultColor is the only tint, whatever the state.
     */
    private boolean singleColor = false;

    public FLCameleonImageView(Context context) {
        super(context);
        updateColors();
    }

    public FLCameleonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        updateColors();
    }

    public FLCameleonImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        updateColors();
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.FLCameleonImageView);
        singleColor = a.getBoolean(0, false);
        // default is not applied in order to detect whether they were defined in xml
        if (a.hasValue(1)) {
            defaultColor = a.getColor(1, defaultColor);
            hasDefaultColor = true;
        }
        if (a.hasValue(2)) {
            pressedColor = a.getColor(2, pressedColor);
            hasPressedColor = true;
        }
        // The checked color falls back to the default color just read, so it needs no flag.
        checkedColor = a.getColor(3, defaultColor);
        if (a.hasValue(4)) {
            checkedPressedColor = a.getColor(4, checkedPressedColor);
            hasCheckedPressedColor = true;
        }
        a.recycle();
    }

    public final void updateColors() {
        // Without a default color every flag is cleared and the tint removed, so a later setter
        // starts from scratch.
        if (!hasDefaultColor) {
            colorStateList = null;
            hasDefaultColor = false;
            hasPressedColor = false;
            hasCheckedPressedColor = false;
            clearColorFilter();
        } else if (singleColor) {
            setColorFilter(ColorFilterUtil.createColorFilter(defaultColor));
        } else {
            if (!hasPressedColor) {
                pressedColor = ColorFilterUtil.getPressedColor(defaultColor);
                hasPressedColor = true;
            }
            if (!hasCheckedPressedColor) {
                checkedPressedColor = ColorFilterUtil.getPressedColor(checkedColor);
                hasCheckedPressedColor = true;
            }
            // The list picks the first row whose states all match, so the combined row must come
            // first and the empty row, which matches anything, last; pressed but unchecked skips
            // the two checked rows and gets pressedColor.
            int states[][] = {{android.R.attr.state_checked, android.R.attr.state_pressed},
                                     {android.R.attr.state_checked},
                                     {android.R.attr.state_pressed},
                                     {}};
            int colors[] = {checkedPressedColor, checkedColor, pressedColor, defaultColor};
            colorStateList = new ColorStateList(states, colors);
            refreshDrawableState(); // Explicitly refresh state
        }
    }

    /**
     * Sets the default color and recomputes the pressed colors from it
     * @param color the resource id of the new color
     */
    public void setDefaultColor(int color) {
        defaultColor = getResources().getColor(color);
        hasDefaultColor = true;
        // The checked color follows the new default, and both pressed colors are derived again.
        checkedColor = defaultColor;
        hasPressedColor = false; // force recompute / reload
        hasCheckedPressedColor = false;
        updateColors();
    }

    public final void setDefaultAndPressedColors() {
        defaultColor = getResources().getColor(R.color.white);
        hasDefaultColor = true;
        checkedColor = defaultColor;
        pressedColor = getResources().getColor(R.color.cameleon_pressed);
        hasPressedColor = true;
        // All four colors come from resources, so updateColors derives nothing.
        checkedPressedColor = pressedColor;
        hasCheckedPressedColor = true;
        updateColors();
    }

    public final void setDefaultAndCheckedColors(int defaultColorRes) {
        defaultColor = getResources().getColor(defaultColorRes);
        hasDefaultColor = true;
        // Only the checked color differs; both pressed colors are derived from their base colors.
        checkedColor = getResources().getColor(R.color.cameleon_checked);
        hasPressedColor = false; // force recompute / reload
        hasCheckedPressedColor = false;
        updateColors();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // In single-color mode the fixed filter set by updateColors stays.
        if (!singleColor && colorStateList != null) {
            setColorFilter(ColorFilterUtil.createColorFilter(colorStateList.getColorForState(getDrawableState(), defaultColor)));
        }
    }

    // Checkable implementation
    private static final int[] checkedStateSet = {android.R.attr.state_checked};
    private boolean checked = false;

    /**
     * @see Checkable#isChecked()
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * @see Checkable#setChecked(boolean)
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Rebuilding the drawable state runs onCreateDrawableState and then drawableStateChanged,
        // which retints the image.
        refreshDrawableState();
    }

    /**
     * @see Checkable#toggle()
     */
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot so state_checked can be merged into the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }

}
