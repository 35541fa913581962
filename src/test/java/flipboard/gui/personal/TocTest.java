/*
 * Exercises the followed-sections grid and the people and topics lists against the test server.
 * The tests follow topic sections through User, open MainActivity on tab 1 or a
 * GenericFragmentActivity filter screen, then compare the order from order() with the state the
 * server stored. drag stands in for drag-and-drop: it fires the grid's long-click listener, then a
 * move event and an up event at a target view's centre. The offline test follows a section while
 * the network is unusable, then ends the manager and builds a new one. It shows that the follow
 * still reaches the server after that restart.
 */
package flipboard.gui.personal;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.MainActivity;
import flipboard.app.AppTestBase;
import flipboard.app.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$LoginMessage;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.usage.UsageEvent$FollowFrom;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class TocTest extends AppTestBase {
    /**
     * Joins the display titles of followed topic sections in user.sections order, each with a
     * trailing comma. Other sections are skipped, so following Travel, Food and Sports gives
     * "Travel,Food,Sports,".
     */
    private String order() {
        StringBuilder order = new StringBuilder();
        for (Section section : manager().user.sections) {
            if (section.tocSection.remoteid.contains("topic%2F")) {
                order.append(section.getDisplayTitle()).append(',');
            }
        }
        return order.toString();
    }

    @Test
    public void followedSectionsReorderAndRemove() {
        assertEquals(FlipboardManager$LoginMessage.SUCCEEDED, signUp("Toc Reader"));
        final User user = manager().user;
        for (String topic : new String[]{"Travel", "Food", "Sports"}) {
            user.addSection(new Section("flipboard/topic%2F" + topic.toLowerCase(), topic, "flipboard", null, false), true, true, UsageEvent$FollowFrom.content_guide);
        }
        manager().sharedPreferences.edit().putBoolean("do_first_launch", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("key_start_tab", 1)).setup().get();
        // The loop does not break, so it keeps the last TocGridFragment it meets; if there is
        // none, toc stays null and the next line fails.
        TocGridFragment toc = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TocGridFragment) {
                toc = (TocGridFragment) fragment;
            }
        }
        final FLDynamicGridView grid = toc.gridView;
        waitFor("tiles", new Condition() {
            public boolean holds() {
                // Four children means the three topic tiles plus the topic picker tile at index 3.
                return grid.getChildCount() >= 4;
            }
        });
        assertEquals("Travel,Food,Sports,", order());
        // the topic picker tile is not dragged
        assertFalse(grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(3), 3, 0));

        // pulled down, every followed section is fetched again
        toc.onRefresh();
        waitFor("refresh", new Condition() {
            public boolean holds() {
                for (Section section : user.sections) {
                    // A section with inProgress set is still fetching. The wait ends only when
                    // none is, and Sports, the last one followed, has items.
                    if (section.inProgress.get()) {
                        return false;
                    }
                }
                return user.findSection("flipboard/topic%2Fsports").hasItems();
            }
        });
        // loaded: no tile keeps its spinner
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, ((TocGridTile) grid.getChildAt(i)).spinner.getVisibility());
        }

        // Travel dropped on Food swaps them; Sports dropped on the side button is no longer followed
        drag(grid, 0, grid.getChildAt(1));
        drag(grid, 2, toc.sideButton);
        assertEquals("Food,Travel,", order());
        final String uid = user.uid;
        waitFor("putState", new Condition() {
            public boolean holds() {
                String state = String.valueOf(server().state().user(uid).stateData);
                // indexOf compares where the two ids sit in the serialized state, so food before
                // travel shows that the new order was stored.
                return state.indexOf("topic%2Ffood") < state.indexOf("topic%2Ftravel") && !state.contains("sports");
            }
        });
        // still watching after a sync of the user's state ends: a section followed then gets its
        // tile (Shared with you, followed with the notifications tab, gets none)
        final boolean[] synced = new boolean[1];
        // A lambda can only capture effectively final locals, so the sync callback flips an
        // element of a one-element array.
        manager().runAfterSync(() -> synced[0] = true);
        waitFor("sync", () -> synced[0]);
        user.addSection(new Section("flipboard/topic%2Fscience", "Science", "flipboard", null, false), true, true, UsageEvent$FollowFrom.content_guide);
        // Science is expected at adapter index 2, after Food and Travel and before the picker
        // tile, for a count of 4.
        waitFor("Science tile", () -> grid.adapter.getCount() == 4 && "Science".equals(((Section) grid.adapter.getItem(2)).getDisplayTitle()));
    }

    @Test
    public void sectionFollowedOfflineReachesTheServerAfterARestart() {
        assertEquals(FlipboardManager$LoginMessage.SUCCEEDED, signUp("Offline Reader"));
        final String uid = manager().user.uid;
        manager().user.addSection(new Section("flipboard/topic%2Ftravel", "Travel", "flipboard", null, false), true, true, UsageEvent$FollowFrom.content_guide);
        waitFor("putState", () -> String.valueOf(server().state().user(uid).stateData).contains("travel"));
        // A connectivity broadcast with EXTRA_NO_CONNECTIVITY makes NetworkManager report the
        // network unusable, so the next follow cannot be sent now.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        waitFor("offline", () -> !NetworkManager.instance.isUsable());
        manager().user.addSection(new Section("flipboard/topic%2Fscience", "Science", "flipboard", null, false), true, true, UsageEvent$FollowFrom.content_guide);
        // the app ends and starts again online
        endManager();
        // A new FlipboardManager on the same application follows endManager as the restart; the
        // wait then shows the Science follow made offline was sent.
        new FlipboardManager(app());
        waitFor("science on the server", () -> String.valueOf(server().state().user(uid).stateData).contains("science"));
    }

    @Test
    public void peopleAndTopicsFilters() {
        assertEquals(FlipboardManager$LoginMessage.SUCCEEDED, signUp("Filter Reader"));
        for (String topic : new String[]{"Travel", "Food"}) {
            Section section = new Section("flipboard/topic%2F" + topic.toLowerCase(), topic, "flipboard", null, false);
            // feedType is set to topic before the section is followed; the topics list below is
            // expected to show exactly these two.
            section.tocSection.feedType = "topic";
            manager().user.addSection(section, true, true, UsageEvent$FollowFrom.content_guide);
        }
        // topics sorted by title under the row that opens all topics
        GenericFragmentActivity topics = filter(GenericFragmentActivity.TYPE_TOC_TOPICS);
        ListView list = find(topics.findViewById(R.id.fragment_container), ListView.class);
        // Position 0 is the row that opens all topics. The titles sorted below it put Food first,
        // although Travel was followed first.
        assertEquals("Food", ((Section) list.getItemAtPosition(1)).getDisplayTitle());
        assertEquals("Travel", ((Section) list.getItemAtPosition(2)).getDisplayTitle());
        list.performItemClick(null, 1, 0);
        // Tapping the Food row starts an activity for that section, identified by its sid extra.
        assertEquals("flipboard/topic%2Ffood", shadowOf(app()).getNextStartedActivity().getStringExtra("sid"));
        // no people followed: the empty state offers to find some
        GenericFragmentActivity people = filter(GenericFragmentActivity.TYPE_TOC_PEOPLE);
        TocSubEmptyStateView empty = find(people.findViewById(R.id.fragment_container), TocSubEmptyStateView.class);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.buttonView.performClick();
        assertEquals(GenericFragmentActivity.TYPE_FIND_FRIENDS, shadowOf(app()).getNextStartedActivity().getIntExtra("fragment_type", -1));
    }

    /**
     * Depth-first search for the first view in the subtree that is an instance of type, or null. A
     * view that is not a ViewGroup ends the loop before it runs.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private GenericFragmentActivity filter(int type) {
        // The filter screen gets a null title; only its type picks what it lists.
        return Robolectric.buildActivity(GenericFragmentActivity.class, GenericFragmentActivity.createIntent(app(), null, type)).setup().get();
    }

    /**
     * Positions are made relative to the grid by subtracting its window location from the
     * target's. A 100x60 target at window (300,500) over a grid at (0,200) gets x=350 and y=330.
     */
    private void drag(FLDynamicGridView grid, int position, View to) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, 0);
        int[] at = new int[2];
        to.getLocationInWindow(at);
        int[] origin = new int[2];
        grid.getLocationInWindow(origin);
        float x = at[0] - origin[0] + to.getWidth() / 2f, y = at[1] - origin[1] + to.getHeight() / 2f;
        // No ACTION_DOWN is sent; the long-click call above stands in for the press that begins
        // the drag.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
