/*
 * Inflates every layout resource of the app and checks one layout's geometry. A SettingsActivity
 * that has been set up supplies the themed context for inflation. Failures are collected instead
 * of thrown, so one bad layout doesn't hide the others.
 */
package flipboard.app;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.SettingsActivity;
import flipboard.gui.item.HomeFeedCoverView;

import static org.junit.Assert.assertEquals;

public class LayoutsTest extends AppTestBase {
    /** Every layout inflates with the view classes it names (the screens' own tests show them in use). */
    @Test
    public void everyLayoutInflates() throws Exception {
        FlipboardActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<String>();
        // Each public field of R.layout holds a layout id. Failures are compared against an empty
        // list, so the assertion message names every failing layout with its exception.
        for (Field f : R.layout.class.getFields()) {
            try {
                // A new FrameLayout parent each time, with attach set to true, gives each layout
                // the parent layout params it would have in use.
                inflater.inflate(f.getInt(null), new FrameLayout(activity), true);
            } catch (RuntimeException e) {
                failed.add(f.getName() + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }

    /** A home-feed cover laid out below a page title keeps its image inside its own bounds. */
    @Test
    public void coverImageEndsAtTheCoversBottom() {
        FlipboardActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        HomeFeedCoverView cover = (HomeFeedCoverView) LayoutInflater.from(activity).inflate(R.layout.home_feed_cover_view, new FrameLayout(activity), false);
        cover.setLayout(HomeFeedCoverView.Layout.IMAGE_BOTTOM);
        // The cover is measured at exactly 480 by 800 and placed with its top at 100. getBottom is
        // relative to the cover, so 800 means the image ends at the cover's own height and not at
        // 900 in the parent.
        cover.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        cover.layout(0, 100, 480, 900);
        assertEquals(800, cover.findViewById(R.id.cover_image_image).getBottom());
    }
}
