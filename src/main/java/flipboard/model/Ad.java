package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

public class Ad extends JsonSerializable {
    public static final Ad$Asset EMPTY_ASSET = new Ad$Asset();
    public String ad_type;
    public List<Ad$Asset> assets;
    public Ad$ButtonInfo button_info;
    public List<String> click_tracking_urls;
    public List<String> impression_tracking_urls;
    public String impression_value;
    public int min_pages_before_shown = -1;
    private transient int page;
    private transient long time;
    public Ad$VideoInfo video_info;

    public Ad$ButtonInfo getButtonInfo() {
        return this.button_info;
    }

    /**
     * Picks the asset that needs the least scaling to cover minWidth by minHeight and can be
     * cropped safely. For example, a 200x100 asset in a 100x100 box is wider than the box, so it
     * scales by height: 100/100 = 1.0. Returns null when assets is null or either size is 0 or
     * less.
     */
    public Ad$Asset getBestAssetToDisplay(int minWidth, int minHeight, boolean includeTooSmallAssets) {
        Ad$Asset bestAsset = null;
        Ad$Asset smallestAsset = null;
        float minScale = 3.4028235E38F;
        float smallestScale = 3.4028235E38F;
        float scale;
        // An asset with width or height 0 makes its scale infinite or NaN, so it never wins either
        // comparison.
        if(this.assets != null && minWidth > 0 && minHeight > 0) {
            for (Ad$Asset asset : this.assets) {
                if(1.0F * (float)asset.width / (float)asset.height > 1.0F * (float)minWidth / (float)minHeight) {
                    scale = (float)minHeight / (float)asset.height;
                } else {
                    scale = (float)minWidth / (float)asset.width;
                }

                if(scale < minScale && asset.isSafeToCrop(minWidth, minHeight, scale)) {
                    minScale = scale;
                    bestAsset = asset;
                }

                // The smallest-scale asset is tracked whether or not it is safe to crop, and is
                // used as the fallback below.
                if(scale < smallestScale) {
                    smallestScale = scale;
                    smallestAsset = asset;
                }
            }
        }

        if(bestAsset == null) {
            if(smallestAsset != null && includeTooSmallAssets) {
                bestAsset = smallestAsset;
            } else {
                bestAsset = null;
            }
        }

        return bestAsset;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return this.page;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return this.time;
    }

    public boolean isExpired(long now) {
        // Ten minutes in milliseconds. A time of 0 or less means never set, and such an ad never
        // expires.
        return this.time > 0L && now - this.time >= 600000L;
    }
}
