/*
 * Drag listener that the component registers on its grid in the constructor; it keeps the
 * component, and its a() callback does nothing.
 */
package flipboard.gui.section.scrolling.component;

import org.askerov.dynamicgrid.DynamicGridView;

class MagazineGridComponent$1 implements DynamicGridView.OnDragListener {
    final MagazineGridComponent component;

    MagazineGridComponent$1(MagazineGridComponent component) {
        this.component = component;
    }

    @Override
    public final void a() {

    }
}
