/*
 * An ad image bound from JSON by field name, with one size check that decides whether cropping the
 * image is acceptable.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

/**
 * One image of an ad, in its pixel size, with where a tap on it leads (click_url) and the value
 * reported for the click.
 */
public class Ad$Asset extends JsonSerializable {
    public String url;
    public int width;
    public int height;
    public String click_url;
    public String click_value;

    /**
     * The asset is scaled by scale to cover minWidth by minHeight and the excess is cropped.
     * That is safe only when the asset has a size and needs no scaling up, so no blurred pixels
     * are shown.
     */
    public boolean isSafeToCrop(int minWidth, int minHeight, float scale) {
        // The 0.5 slack absorbs rounding. An 800x600 asset at scale 0.5 gives 400x300 and passes
        // for a 400x300 minimum; at scale 0.49 it gives 392, which is below 399.5, so it fails.
        // Zero or missing sizes always fail.
        return width > 0 && height > 0 && scale <= 1.0F
                && width * scale >= minWidth - 0.5F && height * scale >= minHeight - 0.5F;
    }
}
