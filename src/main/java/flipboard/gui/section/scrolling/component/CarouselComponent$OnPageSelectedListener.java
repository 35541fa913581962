/*
 * Callback that receives the carousel's selected position and its item.
 */
package flipboard.gui.section.scrolling.component;

public interface CarouselComponent$OnPageSelectedListener<T> {
    void onItemSelected(int position, T item);
}
