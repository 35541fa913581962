/*
 * Walks a signed-up user through the actions on a section item in SectionTabletActivity, at a
 * fixed screen size set by @Config, and checks each action in the test server's state.
 * openFollowed follows a section, waits for the server to store it and opens it. firstActionBar
 * waits for the first shown ItemActionBar, whose flip button's tag is the FeedItem under test.
 * Each step reads a server count before acting and waits for it to grow, so it does not depend on
 * what earlier steps stored.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import flipboard.activities.SectionTabletActivity;
import flipboard.app.AppTestBase;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.FLEditText;
import flipboard.gui.section.scrolling.ItemActionBar;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.usage.UsageEvent$FollowFrom;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: the actions on an item of a section: action bar (like, comment, topic tag) and long-press menu. */
@Config(qualifiers = "w411dp-h891dp")
public class ItemActionsTest extends AppTestBase {
    /**
     * Remote ids: the topic section has items with section links, the source section has items
     * without them.
     */
    static final String TECHNOLOGY = "flipboard/topic%2Ftechnology";
    static final String TIMES = "flipboard/source%2Fexample-times";

    @Test
    public void itemActionsReachTheServer() {
        signUp("Item Reader");
        final String uid = manager().user.uid;
        final SectionTabletActivity activity = openFollowed(TECHNOLOGY, "Technology");
        final ItemActionBar bar = firstActionBar(activity);
        // The flip button's tag holds the bar's FeedItem; its id and sourceURL key every server
        // lookup below.
        final FeedItem item = (FeedItem) bar.flipButton.getTag();

        bar.likeButton.performClick();
        waitFor("like", new Condition() {
            public boolean holds() {
                return server().state().likes(item.id).contains(uid);
            }
        });
        assertTrue(item.isLiked());
        // The same button toggles, so a second click removes the like.
        bar.likeButton.performClick();
        waitFor("unlike", new Condition() {
            public boolean holds() {
                return !server().state().likes(item.id).contains(uid);
            }
        });

        // comment on the social card; an empty comment is not sent
        final int comments = server().state().comments(item.id).size();
        bar.commentButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first shown FLEditText is the comment field. The send button is looked for only
        // under its parent, so an FLButton elsewhere is not picked.
        FLEditText field = shownViews(activity.getWindow().getDecorView(), FLEditText.class, new ArrayList<FLEditText>()).get(0);
        FLButton send = shownViews((View) field.getParent(), FLButton.class, new ArrayList<FLButton>()).get(0);
        // A blank comment is sent first. If it were stored, the entry at index comments would be
        // blank and the text check below would fail.
        field.setText("  ");
        send.performClick();
        // nanoTime makes the text unique, so it cannot match an earlier comment.
        final String text = "Good read " + System.nanoTime();
        field.setText(text);
        send.performClick();
        waitFor("comment", new Condition() {
            public boolean holds() {
                return server().state().comments(item.id).size() > comments;
            }
        });
        ObjectNode comment = server().state().comments(item.id).get(comments);
        assertEquals(text, comment.path("text").asText());
        assertEquals(uid, comment.path("userid").asText());
        activity.onBackPressed();

        // shown again, the item asks for its activity: the counts line shows the comment
        final SectionTabletActivity again = Robolectric.buildActivity(SectionTabletActivity.class, Section.createIntent(app(), TECHNOLOGY, null)).setup().get();
        waitFor("the counts line", new Condition() {
            public boolean holds() {
                List<ItemActionBar> shown = shownViews(again.getWindow().getDecorView(), ItemActionBar.class, new ArrayList<ItemActionBar>());
                // With 2 comments before, the line must start with "3 comment", which covers both
                // singular and plural wording.
                return !shown.isEmpty() && ((TextView) shown.get(0).findViewById(R.id.item_action_activity_text)).getText().toString().startsWith((comments + 1) + " comment");
            }
        });

        // the topic tag opens the item's topic
        assertEquals("Technology", bar.relatedTopic.getText().toString());
        bar.relatedTopic.performClick();
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(SectionTabletActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(TECHNOLOGY, topic.getStringExtra("sid"));

        // the flip button opens the flip overlay
        bar.flipButton.performClick();
        // Exactly one FLDynamicGridView appears, and the test takes it for the flip overlay.
        assertEquals(1, shownViews(activity.getWindow().getDecorView(), FLDynamicGridView.class, new ArrayList<FLDynamicGridView>()).size());
        activity.onBackPressed();

        // the long-press menu
        View itemView = (View) bar.getParent();
        final int shares = server().state().shares(item.id);
        final int flags = server().state().flags().size();
        chooseFromItemMenu(itemView, "Share");
        chooseFromItemMenu(itemView, "Save");
        chooseFromItemMenu(itemView, "Flag");
        waitFor("share, save and flag", new Condition() {
            public boolean holds() {
                return server().state().shares(item.id) > shares && server().state().flags().size() > flags
                        && server().state().user(uid).saved().toString().contains(item.sourceURL);
            }
        });
        // The new flag sits at index flags, the count read before the menu was used.
        ObjectNode flag = server().state().flags().get(flags);
        assertEquals(item.id, flag.path("oid").asText());
        assertEquals(uid, flag.path("userid").asText());
        chooseFromItemMenu(itemView, "Hide");
        waitFor("hidden item saved in the user's state", new Condition() {
            public boolean holds() {
                return String.valueOf(server().state().user(uid).stateData).contains(item.sourceURL);
            }
        });
        assertNull(itemView.getParent());
        // No toast was shown by any step, the blank comment included.
        assertEquals("no error shown, nor for the empty comment", 0, ShadowToast.shownToastCount());
    }

    @Test
    public void itemsWithoutSectionLinksShowNoTopicTag() {
        signUp("Source Reader");
        // a source's items have no section links: no empty topic chip to tap
        ItemActionBar bar = firstActionBar(openFollowed(TIMES, "The Example Times"));
        assertEquals("the topic tag's visibility", View.GONE, bar.relatedTopic.getVisibility());
    }

    /** Follows the section, waits until the server has saved it, and opens it. */
    private SectionTabletActivity openFollowed(final String remoteid, String title) {
        final String uid = manager().user.uid;
        // Uses the two-argument addSection, unlike the tests that pass the extra flags.
        manager().user.addSection(new Section(remoteid, title, "flipboard", null, false), UsageEvent$FollowFrom.content_guide);
        waitFor("the followed section saved", new Condition() {
            public boolean holds() {
                return String.valueOf(server().state().user(uid).stateData).contains(remoteid);
            }
        });
        // The activity is opened only after the server has the section stored.
        return Robolectric.buildActivity(SectionTabletActivity.class, Section.createIntent(app(), remoteid, null)).setup().get();
    }

    private ItemActionBar firstActionBar(final SectionTabletActivity activity) {
        // shownViews fills the list it is given, so after the wait bars holds the bar that ended
        // it.
        final List<ItemActionBar> bars = new ArrayList<>();
        waitFor("an item's action bar", new Condition() {
            public boolean holds() {
                return !shownViews(activity.getWindow().getDecorView(), ItemActionBar.class, bars).isEmpty();
            }
        });
        return bars.get(0);
    }
}
