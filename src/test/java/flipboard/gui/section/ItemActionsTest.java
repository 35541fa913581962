package flipboard.gui.section;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import flipboard.activities.SectionTabletActivity;
import flipboard.app.AppTestBase;
import flipboard.gui.FLButton;
import flipboard.gui.FLEditText;
import flipboard.gui.section.scrolling.ItemActionBar;
import flipboard.model.FeedItem;
import flipboard.service.Section;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: the actions on an item of a section: action bar (like, comment, topic tag) and long-press menu. */
@Config(qualifiers = "w411dp-h891dp")
public class ItemActionsTest extends AppTestBase {
    static final String ADA = "1001";
    static final String TECHNOLOGY = "flipboard/topic%2Ftechnology";

    @Test
    public void itemActionsReachTheServer() {
        signIn("ada@reader.example", "ada-reads-42");
        final SectionTabletActivity activity = Robolectric.buildActivity(SectionTabletActivity.class,
                Section.createIntent(app(), TECHNOLOGY, null)).setup().get();
        final List<ItemActionBar> bars = new ArrayList<>();
        waitFor("an item's action bar", new Condition() {
            public boolean holds() {
                return !find(activity.getWindow().getDecorView(), ItemActionBar.class, bars).isEmpty();
            }
        });
        final ItemActionBar bar = bars.get(0);
        final FeedItem item = (FeedItem) bar.flipButton.getTag();
        final boolean liked = server().state().likes(item.id).contains(ADA);

        bar.likeButton.performClick();
        waitFor("like", new Condition() {
            public boolean holds() {
                return server().state().likes(item.id).contains(ADA) != liked;
            }
        });
        assertEquals(!liked, item.isLiked());
        bar.likeButton.performClick();
        waitFor("unlike", new Condition() {
            public boolean holds() {
                return server().state().likes(item.id).contains(ADA) == liked;
            }
        });

        // comment on the social card; an empty comment is not sent
        final int comments = server().state().comments(item.id).size();
        bar.commentButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        FLEditText field = find(activity.getWindow().getDecorView(), FLEditText.class, new ArrayList<FLEditText>()).get(0);
        FLButton send = find((View) field.getParent(), FLButton.class, new ArrayList<FLButton>()).get(0);
        field.setText("  ");
        send.performClick();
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
        assertEquals(ADA, comment.path("userid").asText());
        activity.onBackPressed();

        // the topic tag opens the item's topic
        assertEquals("Technology", bar.relatedTopic.getText().toString());
        bar.relatedTopic.performClick();
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(SectionTabletActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(TECHNOLOGY, topic.getStringExtra("sid"));

        // the long-press menu
        View itemView = (View) bar.getParent();
        final int shares = server().state().shares(item.id);
        final int flags = server().state().flags().size();
        choose(itemView, "Share");
        choose(itemView, "Save");
        choose(itemView, "Flag");
        waitFor("share, save and flag", new Condition() {
            public boolean holds() {
                return server().state().shares(item.id) > shares && server().state().flags().size() > flags
                        && server().state().user(ADA).saved().toString().contains(item.sourceURL);
            }
        });
        ObjectNode flag = server().state().flags().get(flags);
        assertEquals(item.id, flag.path("oid").asText());
        assertEquals(ADA, flag.path("userid").asText());
        choose(itemView, "Hide");
        waitFor("hidden item saved in the user's state", new Condition() {
            public boolean holds() {
                return String.valueOf(server().state().user(ADA).stateData).contains(item.sourceURL);
            }
        });
        assertNull(itemView.getParent());
        assertEquals("no error shown, nor for the empty comment", 0, ShadowToast.shownToastCount());
    }

    /** Long-presses the item view and picks the menu entry starting with the label. */
    void choose(View itemView, String label) {
        itemView.performLongClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith(label)) {
                list.performItemClick(null, i, i);
                assertFalse(dialog.isShowing());
                return;
            }
        }
        throw new AssertionError("no " + label + " in the item menu");
    }

    static <T extends View> List<T> find(View v, Class<T> type, List<T> found) {
        if (type.isInstance(v) && v.isShown()) {
            found.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), type, found);
            }
        }
        return found;
    }
}
