/*
 * Marker item for the grid's last tile; the tile adapter maps it to view type 1.
 */
package flipboard.gui.section.scrolling.component;

class MagazineGridComponent$CreateNewMagazineTile {
    final MagazineGridComponent component;

    MagazineGridComponent$CreateNewMagazineTile(MagazineGridComponent component) {
        this.component = component;
    }
}
