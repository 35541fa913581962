/*
 * Robolectric tests that sign in through the AppTestBase helpers, open SectionTabletActivity for a
 * section, and read what the flipper shows. The fragment and its flipper are located first, and
 * `waitFor` then polls each Condition until background loading, page building or a flip animation
 * has settled, before anything is asserted. The longest test flips through every page and collects
 * item ids. It then drags past the last page with synthesized touch events and forces a refresh.
 * The other tests check the first page on a tablet-sized screen, an unfollowed section closing its
 * screen, and a post item bound by hand.
 */
package flipboard.gui.section;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import flipboard.activities.SectionTabletActivity;
import flipboard.app.AppTestBase;
import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.item.ItemView;
import flipboard.gui.section.item.PostItemView;
import flipboard.model.FeedItem;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SectionReaderTest extends AppTestBase {
    @Test
    public void pagesShowEveryItemFlipLoadMoreAndRefresh() {
        signIn("ada@reader.example", "ada-reads-42");
        // Declared final so the anonymous Condition classes below can read it.
        final Section section = manager().user.findSection("flipboard/topic%2Ftechnology");
        // Robolectric's setup() drives the activity through create, start and resume, so the
        // fragment and flipper exist once it returns.
        SectionTabletActivity activity = Robolectric.buildActivity(SectionTabletActivity.class,
                Section.createIntent(app(), section.tocSection.remoteid, null)).setup().get();
        // The cast throws ClassCastException if the container holds some other fragment.
        final SectionFragment fragment = (SectionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        final SectionTabletView flipper = (SectionTabletView) fragment.getFlipTransitionViews();
        // the first fetch brings 10 of the topic's 12 items, the reader loads the rest
        waitFor("all items", new Condition() {
            public boolean holds() {
                // Requiring isEOF as well as the count means the loop below can stop at 12 ids,
                // knowing the section expects no more items.
                return section.isEOF() && section.getItems().size() == 12;
            }
        });

        // flipping page by page shows every item; pages are built in the background as needed
        final Set<String> shown = new LinkedHashSet<>(ids(flipper, 0));
        while (shown.size() < 12) {
            waitFor("next page", new Condition() {
                public boolean holds() {
                    // Because of the short-circuit, flipToNext is only tried when no flip is
                    // running. If it returns false, for example when the next page is not built
                    // yet, waitFor keeps polling.
                    return flipper.getRunningFlips() == 0 && flipper.flipToNext();
                }
            });
            // The flip started above must end before getCurrentViewIndex reports the new page.
            waitFor("flip", new Condition() {
                public boolean holds() {
                    return flipper.getRunningFlips() == 0;
                }
            });
            shown.addAll(ids(flipper, flipper.getCurrentViewIndex()));
        }
        Set<String> expected = new LinkedHashSet<>();
        for (FeedItem item : section.getItems()) {
            expected.add(item.id);
        }
        // Set.equals compares contents only, so this checks that every item was shown and no
        // others, not the order they appeared in.
        assertEquals(expected, shown);

        // flipping on past the last page fetches nothing more and bounces back
        flipper.flipToEnd();
        // Waits for the flip started by flipToEnd, so the index read next is the final page.
        waitFor("last page", new Condition() {
            public boolean holds() {
                return flipper.getRunningFlips() == 0;
            }
        });
        int last = flipper.getCurrentViewIndex();
        assertEquals(flipper.getNumberOfPages() - 1, last);
        long t = SystemClock.uptimeMillis();
        float x = flipper.getWidth() / 2f;
        // A vertical drag at the horizontal centre, from 80% to 30% of the height, covering half
        // the view. On a 1280 px tall flipper it moves from y 1024 through 896 to 384.
        float[] ys = {flipper.getHeight() * 0.8f, flipper.getHeight() * 0.7f, flipper.getHeight() * 0.3f};
        // All four events share downTime t and step eventTime by 50 ms, forming one gesture of
        // DOWN, two MOVEs and UP.
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, ys[1], 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, ys[2], 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, ys[2], 0));
        waitFor("bounce back", new Condition() {
            public boolean holds() {
                // Also waits for inProgress to clear, so any fetch the overdrag might start has
                // finished before the item count is checked.
                return flipper.getRunningFlips() == 0 && !section.inProgress.get();
            }
        });
        assertEquals(last, flipper.getCurrentViewIndex());
        assertEquals(12, section.getItems().size());

        // A RoboMenuItem carrying the force_refresh id stands in for the user choosing that menu
        // entry.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.force_refresh));
        waitFor("refresh", new Condition() {
            public boolean holds() {
                // Done once loading has stopped and page 0 again contains the section's current
                // first item, meaning the pages were rebuilt from the refreshed items.
                return !section.inProgress.get() && flipper.getNumberOfPages() > 0 && ids(flipper, 0).contains(section.getItems().get(0).id);
            }
        });
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void onATabletAPageShowsItsItemsAboveTheScrubber() {
        signIn("ada@reader.example", "ada-reads-42");
        Section section = new Section("flipboard/topic%2Fvideo", "Video", "flipboard", null, false);
        // The section is added to the user before launch; compare the third test, where a section
        // the user does not follow finishes the activity.
        manager().user.addPendingSection(section);
        SectionTabletActivity activity = Robolectric.buildActivity(SectionTabletActivity.class,
                Section.createIntent(app(), section.tocSection.remoteid, null)).setup().get();
        final SectionFragment fragment = (SectionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        final List<ItemView> shown = new ArrayList<>();
        waitFor("the page's items", new Condition() {
            public boolean holds() {
                // The list is cleared on each poll, since collectItemViewsInRange appends and
                // repeated polls would otherwise pile up views.
                shown.clear();
                ((SectionTabletView) fragment.getFlipTransitionViews()).collectItemViewsInRange(0, 1, shown);
                return shown.size() == 3;
            }
        });
        Set<String> types = new LinkedHashSet<>();
        for (ItemView view : shown) {
            types.add(view.getItem().type);
            // A positive height shows the item view has been laid out, not only created.
            assertTrue(((View) view).getHeight() > 0);
        }
        // Three views with exactly these three distinct types means one of each. Set equality
        // ignores their order.
        assertEquals(new LinkedHashSet<>(Arrays.asList("video", "image", "post")), types);
        View root = activity.findViewById(R.id.fragment_container);
        // The scrubber's bottom edge must meet the container's height and the scrubber must take
        // less than a quarter of it; with a 1280 px container, under 320 px.
        assertEquals(root.getHeight(), fragment.scrubber.getBottom());
        assertTrue(fragment.scrubber.getHeight() < root.getHeight() / 4);
    }

    @Test
    public void aSectionTheUserDoesNotFollowClosesItsScreen() {
        signIn("ada@reader.example", "ada-reads-42");
        // The controller is kept, rather than calling get(), so the test can drive the lifecycle
        // to the end below.
        ActivityController<SectionTabletActivity> controller = Robolectric.buildActivity(SectionTabletActivity.class,
                Section.createIntent(app(), "flipboard/topic%2Fnot-followed", null)).setup();
        // True right after setup means the activity called finish during create, start or resume.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void aPostWithoutAnExcerptShowsItsText() {
        signIn("ada@reader.example", "ada-reads-42");
        Section section = manager().user.findSection("flipboard/topic%2Ftechnology");
        SectionTabletActivity activity = Robolectric.buildActivity(SectionTabletActivity.class,
                Section.createIntent(app(), section.tocSection.remoteid, null)).setup().get();
        // Built by hand with only text set, so the excerpt view must be filled from the post's
        // body.
        FeedItem item = new FeedItem();
        item.id = "note-1";
        item.type = "post";
        item.title = "A short note";
        item.text = "<p>Only the post's own words.</p>";
        PostItemView view = (PostItemView) View.inflate(activity, R.layout.post_item_view, null);
        view.bindItem(section, item);
        FLStaticTextView excerpt = (FLStaticTextView) view.findViewById(R.id.item_excerpt_view);
        assertEquals(View.VISIBLE, excerpt.getVisibility());
        // Expects the HTML paragraph tags stripped; the text is trimmed before comparing.
        assertEquals("Only the post's own words.", String.valueOf(excerpt.getText()).trim());
    }

    /**
     * Returns the ids of items on the single page [page, page + 1). Views without an item or id
     * are skipped, so the list can be shorter than the number of views.
     */
    static List<String> ids(SectionTabletView flipper, int page) {
        List<ItemView> views = new ArrayList<>();
        flipper.collectItemViewsInRange(page, page + 1, views);
        List<String> ids = new ArrayList<>();
        for (ItemView view : views) {
            if (view.getItem() != null && view.getItem().id != null) {
                ids.add(view.getItem().id);
            }
        }
        return ids;
    }
}
