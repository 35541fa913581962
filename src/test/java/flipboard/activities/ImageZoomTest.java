/*
 * Opens ImagePopupActivity on an image from the test server, together with the screen rect it
 * opens from, then drives the popup with made-up touch events. After the opening animation the
 * content is at its fit scale and the chrome is fully opaque. Two double taps go to twice the fit
 * and back, a short downward drag leaves the popup shown, and a long one finishes the activity.
 * touch builds each event with MotionEvent.obtain and recycles it after dispatch, and settle
 * advances the main looper 600 ms so animations end before each check.
 */
package flipboard.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import flipboard.app.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageZoomTest extends AppTestBase {
    @Test
    public void imageOpensFromItsRectZoomsAndSwipesClosed() {
        Intent intent = new Intent(app(), ImagePopupActivity.class)
                .putExtra("extra_image_url", server().baseUrl() + "/v1/images/zoom.png?w=320&h=200")
                .putExtra("extra_image_rect", new Rect(40, 100, 200, 200));
        final ImagePopupActivity activity = Robolectric.buildActivity(ImagePopupActivity.class, intent).setup().get();
        waitFor("image opened", new Condition() {
            public boolean holds() {
                // settle runs inside the condition, so every check also moves the looper forward
                // 600 ms.
                settle();
                return activity.popupContainer != null && activity.popupContainer.shown;
            }
        });
        ImagePopupActivity$PopupViewContainer popup = activity.popupContainer;
        // Scales are floats, so they are compared with a 0.001 tolerance.
        assertEquals(popup.fitScale, popup.content.getScaleX(), 0.001f);
        assertEquals(1f, activity.chrome.getAlpha(), 0.001f);

        // double tap zooms in to twice the fit, a second one back to the fit
        doubleTap(popup);
        assertEquals(popup.fitScale * 2, popup.content.getScaleX(), 0.001f);
        doubleTap(popup);
        assertEquals(popup.fitScale, popup.content.getScaleX(), 0.001f);

        // a short drag springs back open, a long one closes the popup and the screen
        drag(popup, 20);
        assertTrue(popup.shown);
        assertFalse(activity.isFinishing());
        // The same gesture with 120 instead of 20 crosses the point at which the popup closes and
        // the activity finishes.
        drag(popup, 120);
        assertTrue(activity.isFinishing());
    }

    private static void doubleTap(ImagePopupActivity$PopupViewContainer popup) {
        // All four events hit the same point, and the second tap goes down 100 ms after the first
        // is lifted, so the pair is one double tap.
        long down = SystemClock.uptimeMillis();
        touch(popup, down, down, MotionEvent.ACTION_DOWN, 160, 200);
        touch(popup, down, down + 50, MotionEvent.ACTION_UP, 160, 200);
        touch(popup, down + 150, down + 150, MotionEvent.ACTION_DOWN, 160, 200);
        touch(popup, down + 150, down + 200, MotionEvent.ACTION_UP, 160, 200);
        settle();
    }

    /** Drags down past the touch slop, then by distance more, and lets go. */
    private static void drag(ImagePopupActivity$PopupViewContainer popup, float distance) {
        long down = SystemClock.uptimeMillis();
        // The first move goes one pixel past the touch slop, so the drag starts there and distance
        // is measured from that point; with a slop of 8, a distance of 20 moves to y 209, then
        // 229.
        float start = 200 + popup.touchSlop + 1;
        touch(popup, down, down, MotionEvent.ACTION_DOWN, 160, 200);
        touch(popup, down, down + 20, MotionEvent.ACTION_MOVE, 160, start);
        touch(popup, down, down + 40, MotionEvent.ACTION_MOVE, 160, start + distance);
        touch(popup, down, down + 60, MotionEvent.ACTION_UP, 160, start + distance);
        settle();
    }

    private static void touch(ImagePopupActivity$PopupViewContainer popup, long down, long time, int action, float x, float y) {
        // Every event in a gesture carries the same down time, with metaState 0; each is recycled
        // once dispatched.
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        popup.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Lets the popup's animations run to their end. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
