package flipboard.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import flap.server.FlapState;
import flipboard.activities.GenericDialogFragmentActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.app.AppTestBase;
import flipboard.gui.section.item.PostItemView;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.Section;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: flip an item of a section into one of the user's magazines, or into one made on the way. */
@Config(qualifiers = "w411dp-h891dp")
public class FlipIntoMagazineTest extends AppTestBase {
    SectionTabletActivity activity;

    @Test
    public void flipIntoAMagazineOrANewOne() {
        signIn("ada@reader.example", "ada-reads-42");
        activity = Robolectric.buildActivity(SectionTabletActivity.class,
                Section.createIntent(app(), "flipboard/topic%2Fscience", null)).setup().get();
        final List<PostItemView> items = new ArrayList<>();
        waitFor("an item", new Condition() {
            public boolean holds() {
                return !find(activity.getWindow().getDecorView(), PostItemView.class, items).isEmpty();
            }
        });
        FeedItem item = items.get(0).getItem();

        // into Ada's Picks with a caption
        final FlapState.Magazine picks = server().state().magazine("flipboard/magazine%2Fada-picks");
        final int before = picks.items().size();
        FLDynamicGridView grid = openFlip(items.get(0));
        find(activity.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0).setText("Worth a look");
        pick(grid, "Ada's Picks");
        waitFor("the flip", new Condition() {
            public boolean holds() {
                return picks.items().size() > before;
            }
        });
        ObjectNode flipped = picks.items().get(0);
        assertEquals(item.sourceURL, flipped.path("sourceURL").asText());
        assertEquals("Worth a look", flipped.path("referredByItems").path(0).path("text").asText());
        assertEquals("1001", flipped.path("referredByItems").path(0).path("userid").asText());
        waitFor("the overlay to close", new Condition() {
            public boolean holds() {
                return find(activity.getWindow().getDecorView(), FLDynamicGridView.class, new ArrayList<FLDynamicGridView>()).isEmpty();
            }
        });

        // into a new magazine made from the create tile; a magazine needs a title
        grid = openFlip(items.get(0));
        pick(grid, "Create a magazine");
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(GenericDialogFragmentActivity.class.getName(), create.getComponent().getClassName());
        GenericDialogFragmentActivity dialog = Robolectric.buildActivity(GenericDialogFragmentActivity.class, create).setup().get();
        List<FLEditText> fields = find(dialog.getWindow().getDecorView(), FLEditText.class, new ArrayList<FLEditText>());
        FLButton done = find(dialog.getWindow().getDecorView(), FLButton.class, new ArrayList<FLButton>()).get(0);
        done.performClick();
        assertFalse(dialog.isFinishing());
        final String title = "Science Bits " + System.nanoTime();
        fields.get(0).setText(title);
        done.performClick();
        final GenericDialogFragmentActivity created = dialog;
        waitFor("the new magazine", new Condition() {
            public boolean holds() {
                return created.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, null);
        pick(grid, title);
        waitFor("the flip into the new magazine", new Condition() {
            public boolean holds() {
                for (FlapState.Magazine m : magazinesOf("1001")) {
                    if (m.title.equals(title)) {
                        return !m.items().isEmpty();
                    }
                }
                return false;
            }
        });
    }

    List<FlapState.Magazine> magazinesOf(String uid) {
        List<FlapState.Magazine> list = new ArrayList<>();
        for (String target : server().state().user(uid).magazines()) {
            list.add(server().state().magazine(target));
        }
        return list;
    }

    FLDynamicGridView openFlip(View itemView) {
        itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView list = find(menu.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals("Flip")) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return find(activity.getWindow().getDecorView(), FLDynamicGridView.class, new ArrayList<FLDynamicGridView>()).get(0);
    }

    /** Taps the grid's tile of the magazine with the title, or the create tile. */
    static void pick(FLDynamicGridView grid, String title) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object tile = grid.getAdapter().getItem(i);
            if (tile instanceof Magazine ? ((Magazine) tile).title.equals(title) : tile.getClass().getSimpleName().equals("MagazineGridComponent$CreateNewMagazineTile") && title.startsWith("Create")) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no tile " + title);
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
