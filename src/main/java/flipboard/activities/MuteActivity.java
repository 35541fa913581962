/*
 * Lets the user review muted authors and saves toggled choices when the screen pauses. onCreate
 * reads the user state returned by copyUserState, builds the adapter from it, and sets an empty
 * view for a list with no rows. onPause walks both author groups and collects the authors whose
 * changed flag is set into mute and unmute lists. It sends these lists to the user, the cover
 * stories group under the cover stories section id, and then sets the result to OK.
 */
package flipboard.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.model.UserState$MutedAuthor;
import flipboard.model.UserState$State;
import flipboard.service.Section;
import flipboard.service.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to control muting/unmuting authors
 */
public class MuteActivity extends FlipboardActivity {

    UserState$State userState;
    MuteActivity$MuteListAdapter adapter;
    User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup is skipped when the activity is already finishing after the base onCreate.
        if (!this.isFinishing()) {
            user = flipboardManager.user;
            userState = user.copyUserState().state;
            adapter = new MuteActivity$MuteListAdapter(this);
            setContentView(R.layout.mute_activity);

            getFLActionBar().setTitle(getText(R.string.muted_sources_title));

            ListView list = (ListView) findViewById(R.id.mute_list);
            View emptyView = View.inflate(this, R.layout.mute_empty_view, null);
            ((ViewGroup) findViewById(R.id.mute_empty_container)).addView(emptyView);
            // The empty view is added to its own container, and the ListView shows it when the
            // adapter has no rows, for example when no author is muted anywhere.
            list.setEmptyView(emptyView);
            list.setAdapter(adapter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MuteActivity$MuteListAdapter adapter = this.adapter;
        List<UserState$MutedAuthor> muteAuthors;
        List<UserState$MutedAuthor> unmuteAuthors;

        if (adapter.authors != null) {
            muteAuthors = null;
            unmuteAuthors = null;
            for (MuteActivity$MuteListAdapter$Author author : adapter.authors) {
                // changed is cleared as it is read, so an author toggled once is sent only once
                // even if onPause runs again.
                if (author.changed) {
                    author.changed = false;
                    // Authors now muted go to muteAuthors and the rest to unmuteAuthors. Lists are
                    // created only on demand, so a group with no changes makes no user call.
                    if (author.muted) {
                        if (muteAuthors == null) {
                            muteAuthors = new ArrayList<>();
                        }
                        muteAuthors.add(author.mutedAuthor);
                    } else {
                        if (unmuteAuthors == null) {
                            unmuteAuthors = new ArrayList<>();
                        }
                        unmuteAuthors.add(author.mutedAuthor);
                    }
                }
            }
            if (muteAuthors != null) {
                // The global group is sent with a null section id; the cover stories group below
                // uses Section.coverStoriesRemoteId.
                adapter.activity.user.muteAuthors(muteAuthors, (String) null);
            }
            if (unmuteAuthors != null) {
                adapter.activity.user.unmuteAuthors(unmuteAuthors, null);
            }
        }
        if (adapter.sectionAuthors != null) {
            // The lists are reset so that cover stories changes are sent apart from the global
            // ones.
            muteAuthors = null;
            unmuteAuthors = null;
            for (MuteActivity$MuteListAdapter$Author author : adapter.sectionAuthors) {
                if (author.changed) {
                    author.changed = false;
                    if (author.muted) {
                        if (muteAuthors == null) {
                            muteAuthors = new ArrayList<>();
                        }
                        muteAuthors.add(author.mutedAuthor);
                    } else {
                        if (unmuteAuthors == null) {
                            unmuteAuthors = new ArrayList<>();
                        }
                        unmuteAuthors.add(author.mutedAuthor);
                    }
                }
            }
            if (muteAuthors != null) {
                adapter.activity.user.muteAuthors(muteAuthors, Section.coverStoriesRemoteId);
            }
            if (unmuteAuthors != null) {
                adapter.activity.user.unmuteAuthors(unmuteAuthors, Section.coverStoriesRemoteId);
            }
        }
        // RESULT_OK is set on every pause, whether or not anything changed.
        adapter.activity.setResult(Activity.RESULT_OK);
    }
}
