/*
 * Builds the rows of the mute list. The first group is a header followed by the sorted globally
 * muted authors; the second is a header followed by the sorted authors muted only in cover
 * stories. Each group is added only when it is non-empty. Both author lists are kept in fields, so
 * MuteActivity.onPause can read each author's muted and changed flags. getView inflates either a
 * header row or an author row with service icon, name and checkbox.
 */
package flipboard.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextIntf;
import flipboard.model.ConfigService;
import flipboard.model.UserState$MutedAuthor;
import flipboard.service.Section;
import flipboard.util.Format;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter used by the author mute list view
 */
class MuteActivity$MuteListAdapter extends ArrayAdapter<Object> {

    MuteActivity$MuteListAdapter(MuteActivity activity) {
        // The resource and text view ids are 0, so every row comes from this class's own getView.
        super(activity, 0, 0);
        this.activity = activity;

        // Each header is added before createAuthors appends its authors, and the global group
        // always comes before the cover stories group.
        if (activity.userState.data.mutedAuthors.size() > 0) {
            add(new MuteActivity$MuteListAdapter$Header(this, activity.getString(R.string.muted_authors_header)));
            authors = createAuthors(activity.userState.data.mutedAuthors);
        }

        // The map may have no cover stories entry; a null or empty list leaves sectionAuthors
        // null.
        List<UserState$MutedAuthor> coverStoryMutedAuthors = activity.userState.data.mutedAuthorsForSectionIdentifiers.get(Section.coverStoriesRemoteId);
        if (coverStoryMutedAuthors != null && coverStoryMutedAuthors.size() > 0) {
            add(new MuteActivity$MuteListAdapter$Header(this, Format.format(activity.getString(R.string.muted_in_section_format), activity.getString(R.string.cover_stories))));
            sectionAuthors = createAuthors(coverStoryMutedAuthors);
        }
    }

    /**
     * Wraps each muted author, sorts the wrappers with MuteActivity$MuteListAdapter$1, appends
     * them to the adapter in that order, and returns the sorted list for onPause.
     */
    private List<MuteActivity$MuteListAdapter$Author> createAuthors(List<UserState$MutedAuthor> unsortedList) {
        List<MuteActivity$MuteListAdapter$Author> authorList = new ArrayList<>(unsortedList.size());
        for (UserState$MutedAuthor mutedAuthor : unsortedList) {
            authorList.add(new MuteActivity$MuteListAdapter$Author(this, mutedAuthor));
        }
        Collections.sort(authorList, new MuteActivity$MuteListAdapter$1(this));
        for (MuteActivity$MuteListAdapter$Author author : authorList) {
            add(author);
        }
        return authorList;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only author rows are enabled, so header rows cannot be clicked.
        return getItem(position) instanceof MuteActivity$MuteListAdapter$Author;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Every row is inflated anew; the view passed in for reuse is ignored.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Object item = getItem(position);
        if (item instanceof MuteActivity$MuteListAdapter$Header) {
            view = inflater.inflate(R.layout.mute_list_header, null);
            FLTextIntf titleText = ((FLTextIntf) view.findViewById(R.id.title));
            titleText.setText(((MuteActivity$MuteListAdapter$Header) item).title.toUpperCase());
        } else if (item instanceof MuteActivity$MuteListAdapter$Author) {
            MuteActivity$MuteListAdapter$Author author = (MuteActivity$MuteListAdapter$Author) item;
            view = inflater.inflate(R.layout.mute_list_author, null);

            ConfigService service = activity.flipboardManager.getConfigService(author.mutedAuthor.serviceName);

            FLImageView serviceIcon = (FLImageView) view.findViewById(R.id.service_icon);
            // The icon is set only when the row has an icon view and the service has an icon URL.
            if (serviceIcon != null && service.icon64URL != null) {
                serviceIcon.setImage(service.icon64URL);
            }

            FLTextIntf nameText = ((FLTextIntf) view.findViewById(R.id.mute_author_name));
            nameText.setText(author.getDisplayName());

            CheckBox checkBox = (CheckBox) view.findViewById(R.id.mute_author_checkbox);
            // Shows the author's current muted flag, which may differ from the stored state after
            // earlier taps.
            checkBox.setChecked(((MuteActivity$MuteListAdapter$Author) item).muted);
            checkBox.setOnClickListener(new MuteActivity$MuteListAdapter$2(this, author, checkBox));
        } else {
            view = null;
        }
        return view;
    }

    final MuteActivity activity;
    /**
     * Null when the matching group was empty; onPause skips a null list.
     */
    List<MuteActivity$MuteListAdapter$Author> authors;
    List<MuteActivity$MuteListAdapter$Author> sectionAuthors;
}
