/*
 * Icon tints: a filter that recolours a drawable's shape, and a darker shade of a colour for the
 * pressed state.
 */
package flipboard.util;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Colour filters that tint icons.
 */
public class ColorFilterUtil {
    /**
     * A filter that paints the drawn shape in the colour, keeping the shape's alpha.
     */
    public static ColorFilter createColorFilter(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * The colour shown while pressed: the same hue at 70% of the brightness, same alpha.
     */
    public static int getPressedColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Hue and saturation are kept, so white (value 1.0) becomes a grey at value 0.7.
        hsv[2] *= 0.7f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
