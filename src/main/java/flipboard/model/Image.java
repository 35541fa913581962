/*
 * Models a JSON-deserialized image: URLs for small, medium, large, extra-large and thumbnail
 * renditions, the original pixel size and a free-form hints string. Flag checks are substring
 * tests on original_hints, and getFocus and getDominantColors parse "focus-" and "domcolor-"
 * tokens out of it. URL choice goes through an ImageAvailabilityMap that lazily lists the
 * non-empty S, M, L and XL URLs in that order. getBestFitUrl walks that map, compares each size's
 * estimated dimensions from initScaledDimensions with the requested area, and stores a summary in
 * debugLog for getDebugString.
 */
package flipboard.model;

import android.graphics.Color;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import flipboard.json.JsonSerializable;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;

import java.util.Iterator;
import java.util.Map;

public class Image extends JsonSerializable {
    /**
     * Longest edge assumed for the small rendition when initScaledDimensions estimates its pixel
     * size; the medium and large limits below play the same role.
     */
    private static final int MAXIMUM_IMAGE_DIMENSION_SMALL = 240;
    private static final int MAXIMUM_IMAGE_DIMENSION_MEDIUM = 500;
    private static final int MAXIMUM_IMAGE_DIMENSION_LARGE = 1024;
    /**
     * Caps the pixel density a size must satisfy, so a high-dpi screen never asks for more than
     * 250 pixels per inch of the target area.
     */
    private static final float MAXIMUM_REQUIRED_PPI = 250.0f; // limit size to 250 ppi
    /**
     * Pieces of the text buildDebugString assembles; NOT_AVAILABLE already ends with a newline so
     * it can replace a whole dimension line.
     */
    private static final String NOT_AVAILABLE = "N/A\n";
    private static final String BY = "x";
    private static final String NEWLINE = "\n";
    private static final String COLON = ": ";
    private static final String SELECTED = " > ";
    private static final String NOT_SELECTED = "    ";

    public String smallURL;
    public String mediumURL;
    public String largeURL;
    public String xlargeURL;
    public String thumbnailURL;
    public int original_width;
    public int original_height;
    public String original_hints;
    public String original_features;
    public String attribution;

    /**
     * Estimated dimensions of each rendition, -1 until initScaledDimensions runs on the first
     * isSizeLargeEnough call.
     */
    private transient int smallWidth = -1;
    private transient int smallHeight = -1;
    private transient int mediumWidth = -1;
    private transient int mediumHeight = -1;
    private transient int largeWidth = -1;
    private transient int largeHeight = -1;

    /**
     * Guards initScaledDimensions so the estimates are computed once; they depend only on
     * original_width and original_height.
     */
    private transient boolean scaledDimensionsCalculated = false;
    /**
     * Created in the constructor but filled from the URL fields on the first query, so those
     * fields must be set before any URL lookup.
     */
    private transient ImageAvailabilityMap availabilityMap;
    /**
     * Cached result of getFocus; stays null while the hints have no parsable focus token.
     */
    private transient PointF focus;
    /**
     * Last summary from getBestFitUrl; "N/A" until that method is first called.
     */
    private transient String debugLog = "N/A";

    public Image() {
        availabilityMap = new ImageAvailabilityMap(this);
    }

    public int getNumPixels() {
        return original_width * original_height;
    }

    public boolean isGraphic() {
        return original_hints != null && original_hints.contains("graphic");
    }

    public boolean isLight() {
        return original_hints != null && original_hints.contains("light");
    }

    public boolean noCrop() {
        return original_hints!= null && original_hints.contains("nocrop");
    }

    /**
     * Full bleed is allowed when there are no hints at all, and refused when "graphic", "tiny" or
     * "nocrop" appears anywhere in them.
     */
    public boolean canShowFullBleed() {
        return original_hints == null || (!original_hints.contains("graphic") && !original_hints.contains("tiny") && !original_hints.contains("nocrop"));
    }

    /**
     * Parses a "focus-X-Y" token, ending at the next comma or the end of the string, into a point
     * relative to the original size. For hints "focus-120-80,light" on a 240x160 image, the dash
     * after "focus-" is at index 9 and the comma at 12, giving X 120, Y 80 and a focus of (0.5,
     * 0.5). Only a successful parse is cached, so a bad number is logged and parsed again on every
     * call.
     */
    public PointF getFocus() {
        if (focus != null)
            return focus;
        if (original_hints == null)
            return null;

        int focusIndex = original_hints.indexOf("focus-");
        if (focusIndex >= 0) {
            try {
                // The search for the separating dash starts after the six characters of "focus-".
                int dashIndex = original_hints.indexOf('-', focusIndex + 6);
                int commaIndex = original_hints.indexOf(',', dashIndex + 1);
                if (commaIndex < 0) {
                    commaIndex = original_hints.length();
                }

                int focusX = Integer.valueOf(original_hints.substring(focusIndex + 6, dashIndex));
                int focusY = Integer.valueOf(original_hints.substring(dashIndex + 1, commaIndex));
                focus = new PointF((float) focusX / original_width, (float) focusY / original_height);
            } catch (NumberFormatException e) {
                Log.main.logException(e);
            }
        }

        return focus;
    }

    public boolean hasValidUrl() {
        // Only non-empty S, M, L and XL URLs count; a thumbnailURL alone does not make an image
        // valid.
        return !availabilityMap.isEmpty();
    }

    private String getUrlBySize(Image$Size size) {
        return availabilityMap.get(size);
    }

    private Image$Size getSmallestAvailableSize() {
        return availabilityMap.getSmallestKey();
    }

    /**
     * Returns the url of the smallest available size.
     */
    public String getSmallestAvailableUrl() {
        // With no URL the smallest key is NA, which the map holds no entry for, so this returns
        // null.
        return getUrlBySize(getSmallestAvailableSize());
    }

    private Image$Size getLargestAvailableSize() {
        return availabilityMap.getLargestKey();
    }

    /**
     * Returns the url of the largest available size.
     */
    public String getLargestAvailableUrl() {
        return getUrlBySize(getLargestAvailableSize());
    }

    public boolean canShowOnCover() {
        // Enum compareTo follows Image$Size's declaration order, so this is true when the largest
        // available size is declared after S.
        return getLargestAvailableSize().compareTo(Image$Size.S) > 0;
    }

    /**
     * Returns medium sized image url first, then large and finally small image url if medium and large 
     * are not available.
     * @return medium, large or small image url, or null if all are unavailable.
     */
    public String getImage() {
        String image = null;
        
        if (mediumURL != null) {
            image = mediumURL;
        } else if (largeURL != null) {
            image = largeURL;
        } else if (smallURL != null) {
            image = smallURL;
        }
        return image;
    }

    public boolean isPortrait() {
        // aspectRatio returns 0 for unknown dimensions, so an image without a size counts as
        // portrait. The 0.625 and 1.6 thresholds are reciprocals, 5:8 and 8:5.
        return aspectRatio() <= 0.625f;
    }

    public boolean isLandscape() {
        return aspectRatio() >= 1.6f;
    }

    public boolean isSquare() {
        // Non-positive widths are excluded so that two unknown dimensions don't count as square.
        return original_width > 0 && original_width == original_height;
    }

    /**
     * This method calculates and return ratio between width and height of the image. If any of width
     * and height are invalid then this returns 0.0f.
     * @return the width to height ratio, or 0.0f.
     */
    public float aspectRatio() {
        return (original_width > 0 && original_height > 0) ? 1.0f *  original_width / original_height : 0.0f;
    }

    /**
     * Returns the url of the first available size that is large enough for the given width and height,
     * or the largest available one if none is.
     * @param width required width in pixels.
     * @param height required height in pixels.
     * @return a best fit image url, or null if no url is available.
     */
    public String getBestFitUrl(int width, int height) {
        // Entries come out in insertion order S, M, L, XL, so the first match is the smallest
        // adequate size. isSizeLargeEnough has no XL case and accepts it, so when XL exists the
        // loop ends there at the latest, and the fallback below runs only when XL is missing. With
        // an empty map, size stays NA and url stays null.
        Image$Size size = Image$Size.NA;
        String url = null;

        if (!availabilityMap.isEmpty()) {
            Iterator<Map.Entry<Image$Size, String>> iterator = availabilityMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Image$Size, String> entry = iterator.next();
                size = entry.getKey();
                if (isSizeLargeEnough(size, width, height)) {
                    url = entry.getValue();
                    break;
                }
            }

            if (url == null) {
                size = getLargestAvailableSize();
                url = getUrlBySize(size);
            }
        }

        // Recomputed on every call, so getDebugString reflects only the most recent request.
        debugLog = buildDebugString(url, size);

        return url;
    }

    /**
     * Converts the requested pixels to inches with the display's dpi, then back to pixels at a
     * density no higher than MAXIMUM_REQUIRED_PPI. A width of 1080 on a 480 xdpi screen is 2.25
     * inches, so the required width is 562: a medium rendition at most 500 wide fails, while a
     * large one of up to 1024 passes. Sizes other than S, M and L are always accepted.
     */
    private boolean isSizeLargeEnough(Image$Size size, int width, int height) {
        if (!scaledDimensionsCalculated) {
            initScaledDimensions();
        }

        DisplayMetrics displayMetrics = AndroidUtil.displayMetrics;
        float dpiX = displayMetrics.xdpi;
        float dpiY = displayMetrics.ydpi;
        float inchesH = height / dpiY;
        float inchesW = width / dpiX;
        // Limit PPI
        int requiredH = (int) (Math.min(MAXIMUM_REQUIRED_PPI, dpiY) * inchesH);
        int requiredW = (int) (Math.min(MAXIMUM_REQUIRED_PPI, dpiX) * inchesW);

        switch (size) {
            case S:
                if (smallWidth < requiredW || smallHeight < requiredH) {
                    return false;
                }
                break;
            case M:
                if (mediumWidth < requiredW || mediumHeight < requiredH) {
                    return false;
                }
                break;
            case L:
                if (largeWidth < requiredW || largeHeight < requiredH) {
                    return false;
                }
                break;
        }

        return true;
    }

    /**
     * Scales the original size to fit each size's longest-edge limit, keeping the aspect ratio,
     * never enlarging and rounding to the nearest pixel. A 2000x1000 original gives 240x120 for
     * small (ratio 0.12), 500x250 for medium and 1024x512 for large (ratio 0.512). A zero
     * dimension stays zero on either branch, so that size fails any request needing a nonzero
     * extent on that axis.
     */
    private void initScaledDimensions() {
        float ratio = Math.min((float) MAXIMUM_IMAGE_DIMENSION_SMALL / original_width, (float) MAXIMUM_IMAGE_DIMENSION_SMALL / original_height);
        if (ratio >= 1.0f) {
            smallWidth = original_width;
            smallHeight = original_height;
        } else {
            smallWidth = (int) (original_width * ratio + 0.5f);
            smallHeight = (int) (original_height * ratio + 0.5f);
        }

        ratio = Math.min((float) MAXIMUM_IMAGE_DIMENSION_MEDIUM / original_width, (float) MAXIMUM_IMAGE_DIMENSION_MEDIUM / original_height);
        if (ratio >= 1.0f) {
            mediumWidth = original_width;
            mediumHeight = original_height;
        } else {
            mediumWidth = (int) (original_width * ratio + 0.5f);
            mediumHeight = (int) (original_height * ratio + 0.5f);
        }

        ratio = Math.min((float) MAXIMUM_IMAGE_DIMENSION_LARGE / original_width, (float) MAXIMUM_IMAGE_DIMENSION_LARGE / original_height);
        if (ratio >= 1.0f) {
            largeWidth = original_width;
            largeHeight = original_height;
        } else {
            largeWidth = (int) (original_width * ratio + 0.5f);
            largeHeight = (int) (original_height * ratio + 0.5f);
        }

        scaledDimensionsCalculated = true;
    }

    /**
     * Returns an empty string when debugging is off and NOT_AVAILABLE when no URL was chosen.
     * Otherwise it writes one line for the original size and one each for S, M and L with its
     * estimated size, prefixing the chosen size with " > ".
     */
    private String buildDebugString(String url, Image$Size selectedSize) {
        if (!FlipboardManager.instance.debugEnabled) {
            return "";
        }
        
        if (url == null) {
            return NOT_AVAILABLE;
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append("O: ").append(original_width).append(BY).append(original_height).append(NEWLINE);
        sb.append(selectedSize == Image$Size.S ? SELECTED : NOT_SELECTED).append(Image$Size.S.name()).append(COLON)
            .append(smallURL == null ? NOT_AVAILABLE : smallWidth + BY + smallHeight + NEWLINE);
        sb.append(selectedSize == Image$Size.M ? SELECTED : NOT_SELECTED).append(Image$Size.M.name()).append(COLON)
            .append(mediumURL == null ? NOT_AVAILABLE : mediumWidth + BY + mediumHeight + NEWLINE);
        sb.append(selectedSize == Image$Size.L ? SELECTED : NOT_SELECTED).append(Image$Size.L.name()).append(COLON)
            .append(largeURL == null ? NOT_AVAILABLE : largeWidth + BY + largeHeight + NEWLINE);

        // XL has no dimension estimate, so it appears only as a marker, and only when it was the
        // chosen size.
        if (selectedSize == Image$Size.XL) {
            sb.append(SELECTED).append(Image$Size.XL.name());
        }
        
        return sb.toString();
    }

    public String getDebugString() {
        return debugLog;
    }

    /**
     * Falls back from small through thumbnail, medium and large to extra large; unlike the
     * availability map it checks only for null, so an empty string is returned as it is.
     */
    public String getSmallestUrl() {
        String url = smallURL;

        if (url == null) {
            url = thumbnailURL;
        }
        if (url == null) {
            url = mediumURL;
        }
        if (url == null) {
            url = largeURL;
        }

        if (url == null) {
            url = xlargeURL;
        }

        return url;
    }

    /**
     * Gets dominant color from image hints.
     */
    public int[] getDominantColors() {
        // Reads a "domcolor-" token of dash-separated hex colors up to the next comma, so
        // "domcolor-ff0000-00ff00" becomes two color ints; without the token the result is an
        // empty array, never null.
        int position = original_hints != null ? original_hints.indexOf("domcolor-") : -1;
        int[] domColors;
        if (position >= 0) {
            String domColorsStr;
            int endIndex = original_hints.indexOf(",", position);
            if (endIndex < 0) {
                endIndex = original_hints.length();
            }
            domColorsStr = original_hints.substring(position + "domcolor-".length(), endIndex);
            String[] hexColors = domColorsStr.split("-");
            int[] colorInt = new int[hexColors.length];
            for (int i = 0; i < hexColors.length; i++) {
                colorInt[i] = Color.parseColor("#" + hexColors[i]);
            }
            domColors = colorInt;
        } else {
            domColors = new int[0];
        }
        return domColors;
    }

    /**
     * Compares only the serialized fields; the transient caches, the focus and the debug log play
     * no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Image image = (Image) o;

        if (original_height != image.original_height) return false;
        if (original_width != image.original_width) return false;
        if (attribution != null ? !attribution.equals(image.attribution) : image.attribution != null)
            return false;
        if (largeURL != null ? !largeURL.equals(image.largeURL) : image.largeURL != null)
            return false;
        if (mediumURL != null ? !mediumURL.equals(image.mediumURL) : image.mediumURL != null)
            return false;
        if (original_features != null ? !original_features.equals(image.original_features) : image.original_features != null)
            return false;
        if (original_hints != null ? !original_hints.equals(image.original_hints) : image.original_hints != null)
            return false;
        if (smallURL != null ? !smallURL.equals(image.smallURL) : image.smallURL != null)
            return false;
        if (thumbnailURL != null ? !thumbnailURL.equals(image.thumbnailURL) : image.thumbnailURL != null)
            return false;
        if (xlargeURL != null ? !xlargeURL.equals(image.xlargeURL) : image.xlargeURL != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, so equal images hash alike.
        int result = smallURL != null ? smallURL.hashCode() : 0;
        result = 31 * result + (mediumURL != null ? mediumURL.hashCode() : 0);
        result = 31 * result + (largeURL != null ? largeURL.hashCode() : 0);
        result = 31 * result + (xlargeURL != null ? xlargeURL.hashCode() : 0);
        result = 31 * result + (thumbnailURL != null ? thumbnailURL.hashCode() : 0);
        result = 31 * result + original_width;
        result = 31 * result + original_height;
        result = 31 * result + (original_hints != null ? original_hints.hashCode() : 0);
        result = 31 * result + (original_features != null ? original_features.hashCode() : 0);
        result = 31 * result + (attribution != null ? attribution.hashCode() : 0);
        return result;
    }
}
