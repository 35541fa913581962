/*
 * Result observer handed to moveMagazine after a drag; neither its success nor its failure
 * callback changes the grid or its items.
 */
package flipboard.gui.section.scrolling.component;

import flipboard.model.FLObject;
import flipboard.service.Flap$JSONResultObserver;

class MagazineGridComponent$MagazineTileViewAdapter$1 implements Flap$JSONResultObserver {
    final MagazineGridComponent$MagazineTileViewAdapter adapter;

    MagazineGridComponent$MagazineTileViewAdapter$1(MagazineGridComponent$MagazineTileViewAdapter target) {
        this.adapter = target;
    }

    @Override
    public void notifySuccess(FLObject result) {
    }

    @Override
    public void notifyFailure(String errorMessage) {
    }
}
