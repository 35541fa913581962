/*
 * Drives the topic picker screen through its search bar and checks that a topic found by search
 * and then tapped stays selected in the category cloud after back leaves search. The private
 * search helper sets the query, fires the keyboard's search action and waits until the cloud's
 * adapter object is replaced, which is how each search's answer is detected. Because of that wait,
 * the assertions made right after a search read the new results.
 */
package flipboard.activities;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import flipboard.app.AppTestBase;
import flipboard.app.R;
import flipboard.gui.FLSearchBar;
import flipboard.gui.firstrun.CategoryPickerCloud;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TopicSearchTest extends AppTestBase {
    @Test
    public void searchedTopicJoinsTheCloud() {
        GenericFragmentActivity picker = Robolectric.buildActivity(GenericFragmentActivity.class,
                GenericFragmentActivity.createIntent(app(), null, GenericFragmentActivity.TYPE_TOPIC_PICKER)).setup().get();
        final CategoryPickerCloud cloud = (CategoryPickerCloud) picker.findViewById(R.id.category_picker_cloud);
        FLSearchBar searchBar = (FLSearchBar) picker.findViewById(R.id.search_bar);
        View done = picker.findViewById(R.id.button_done);
        long now = SystemClock.uptimeMillis();
        // A touch at (5, 5) inside the search bar starts searching, and the done button is
        // expected to stay hidden while it lasts.
        searchBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.GONE, done.getVisibility());

        search(searchBar, "no such topic");
        // A query that matches nothing must leave the cloud empty and show the search hint in its
        // place.
        assertTrue(cloud.visibleTopics.isEmpty());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.search_hint).getVisibility());

        search(searchBar, "sci");
        assertEquals("flipboard/topic%2Fscience", cloud.visibleTopics.get(0).remoteid);
        // FirstRunTest.find looks up the view by its text, and the tap on it selects the topic.
        FirstRunTest.find(cloud, TextView.class, "SCIENCE").performClick();

        // Back is expected to leave search mode and not finish the activity; only then does the
        // done button show.
        picker.onBackPressed();
        assertFalse(picker.isFinishing());
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals(Collections.singleton("flipboard/topic%2Fscience"), cloud.getSelectedTopics().keySet());
        // Leaving search rebuilds the cloud, so the check waits until the picked topic's text
        // appears in it again.
        waitFor("the cloud with the picked topic", new Condition() {
            public boolean holds() {
                return FirstRunTest.find(cloud, TextView.class, "SCIENCE") != null;
            }
        });
    }

    /** Types the query and presses the keyboard's search key, then waits for the cloud to show the answer. */
    private void search(FLSearchBar searchBar, String query) {
        final CategoryPickerCloud cloud = (CategoryPickerCloud) ((View) searchBar.getParent()).findViewById(R.id.category_picker_cloud);
        // The adapter is kept by identity so the wait can tell when a new one is set. A search
        // that left the same adapter object in place would time out after a minute.
        final Object shown = cloud.getAdapter();
        searchBar.setText(query);
        searchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("search " + query, new Condition() {
            public boolean holds() {
                return cloud.getAdapter() != shown;
            }
        });
    }
}
