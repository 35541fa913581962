package flipboard.gui.item;

import flipboard.model.FLObject;
import flipboard.service.Flap$JSONResultObserver;

class FlipmagDetailViewTablet$5 implements Flap$JSONResultObserver {
    final String url;
    final FlipmagDetailViewTablet tablet;

    FlipmagDetailViewTablet$5(FlipmagDetailViewTablet flipmagDetailViewTablet, String str) {
        this.tablet = flipmagDetailViewTablet;
        this.url = str;
    }

    @Override
    public void notifySuccess(FLObject obj) {
        if (obj.getBoolean("success") && obj.containsKey("sourceMagazineURL") && obj.getString("sourceMagazineURL") != null) {
            synchronized (this.tablet.sourceMagazineUrls) {
                this.tablet.sourceMagazineUrls.put(this.url, obj.getString("sourceMagazineURL"));
            }
        }
    }

    @Override
    public void notifyFailure(String msg) {
        // failed lookups are ignored
    }
}
