/*
 * A timer task holding the two image handles of one widget update. When the timer fires it
 * releases whichever handles exist.
 */
package flipboard.widget;

import java.util.TimerTask;

import flipboard.io.BitmapManager$Handle;

/**
 * Releases the image handles of a widget update once the widget host has had time to take the
 * bitmaps.
 */
class FlipboardWidget$1 extends TimerTask {
    final FlipboardWidget widget;
    final BitmapManager$Handle image;
    final BitmapManager$Handle authorImage;

    FlipboardWidget$1(FlipboardWidget widget, BitmapManager$Handle image, BitmapManager$Handle authorImage) {
        this.widget = widget;
        this.image = image;
        this.authorImage = authorImage;
    }

    @Override
    public void run() {
        // Either handle may be absent, for example for an item without an author picture; a
        // missing one is skipped.
        if (image != null) {
            image.release();
        }
        if (authorImage != null) {
            authorImage.release();
        }
    }
}
