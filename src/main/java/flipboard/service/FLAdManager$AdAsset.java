/*
 * Pairs an ad with the asset picked to show it. Both fields are final and set once by the
 * constructor.
 */
package flipboard.service;

import flipboard.model.Ad;
import flipboard.model.Ad$Asset;

/**
 * An ad ready to be placed on a page, with the asset chosen to display it; content is null when
 * no asset fits the page.
 */
public class FLAdManager$AdAsset {
    public final Ad ad;
    public final Ad$Asset content;

    public FLAdManager$AdAsset(Ad ad, Ad$Asset content) {
        this.ad = ad;
        this.content = content;
    }
}
