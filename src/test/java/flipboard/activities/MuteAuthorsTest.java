/*
 * Mutes two authors through the user object and waits for the server copy, then opens MuteActivity
 * and toggles their checkboxes. The first author is unchecked once and the second twice. Pausing
 * the activity then saves the list: only the author toggled once should be unmuted on the server,
 * and the activity reports RESULT_OK. mutedOnServer reads the server's stored state for user 1001
 * and lists only the author ids that start with mute-, so other muted entries do not affect the
 * comparison.
 */
package flipboard.activities;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;

import flipboard.app.AppTestBase;
import flipboard.app.R;
import flipboard.model.UserState$MutedAuthor;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MuteAuthorsTest extends AppTestBase {
    @Test
    public void unmutedAuthorIsSavedAndATwiceToggledOneStaysMuted() {
        signIn("ada@reader.example", "ada-reads-42");
        manager().user.muteAuthors(Arrays.asList(author("mute-alma", "Alma Quill"), author("mute-boris", "Boris Ink")), null);
        waitFor("mutes saved", new Condition() {
            public boolean holds() {
                return mutedOnServer().equals("[mute-alma, mute-boris]");
            }
        });

        ActivityController<MuteActivity> controller = Robolectric.buildActivity(MuteActivity.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.mute_list);
        // The list has one more row than the two muted authors; the checkboxes are taken from rows
        // 1 and 2.
        assertEquals(3, list.getAdapter().getCount());
        CheckBox alma = row(list, 1);
        CheckBox boris = row(list, 2);
        alma.performClick();
        // The second author is toggled twice and ends as it started, so only the first author's
        // change should be saved.
        boris.performClick();
        boris.performClick();
        // No other save step follows, so the change must reach the server after pause.
        controller.pause();
        waitFor("unmute saved", new Condition() {
            public boolean holds() {
                return mutedOnServer().equals("[mute-boris]");
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    }

    private static UserState$MutedAuthor author(String id, String name) {
        UserState$MutedAuthor author = new UserState$MutedAuthor();
        author.serviceName = "flipboard";
        author.authorID = id;
        author.authorDisplayName = name;
        return author;
    }

    private static CheckBox row(ListView list, int position) {
        // Inflates a fresh row for the position, since no view is passed for reuse.
        return (CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.mute_author_checkbox);
    }

    private String mutedOnServer() {
        JsonNode data = server().state().user("1001").stateData;
        java.util.List<String> ids = new java.util.ArrayList<String>();
        // path yields a missing node when mutedAuthors is absent, which iterates as empty and
        // gives []; stateData itself must be non-null.
        for (JsonNode author : data.path("mutedAuthors")) {
            if (author.path("authorID").asText().startsWith("mute-")) {
                ids.add(author.path("authorID").asText());
            }
        }
        return ids.toString();
    }
}
