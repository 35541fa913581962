/*
 * Receives the reply to one source-magazine lookup and records the returned magazine URL for the
 * article link it was created with. The map it fills is the one shouldOverrideUrlLoading reads.
 */
package flipboard.gui.item;

import flipboard.model.FLObject;
import flipboard.service.Flap$JSONResultObserver;

class FlipmagDetailViewTablet$5 implements Flap$JSONResultObserver {
    final String url;
    final FlipmagDetailViewTablet tablet;

    FlipmagDetailViewTablet$5(FlipmagDetailViewTablet flipmagDetailViewTablet, String url) {
        this.tablet = flipmagDetailViewTablet;
        this.url = url;
    }

    @Override
    public void notifySuccess(FLObject result) {
        // The entry is stored only when the reply has success true and a non-null
        // sourceMagazineURL. Otherwise the link gets no entry and is opened as a plain URL.
        if (result.getBoolean("success") && result.containsKey("sourceMagazineURL") && result.getString("sourceMagazineURL") != null) {
            synchronized (this.tablet.sourceMagazineUrls) {
                this.tablet.sourceMagazineUrls.put(this.url, result.getString("sourceMagazineURL"));
            }
        }
    }

    @Override
    public void notifyFailure(String msg) {
        // failed lookups are ignored
    }
}
