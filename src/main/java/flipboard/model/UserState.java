package flipboard.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The user's synced state as getState returns it (success and state), or the reply of putState
 * (success and the new revision). The change methods mark the state modified and return whether
 * anything changed.
 */
public class UserState extends FlapObjectResult<Object> {
    public int revision;
    public UserState$State state;

    public UserState() {
    }

    /**
     * A copy to change and send; see UserState$Data for what is copied.
     */
    public UserState(UserState other) {
        if (other != null) {
            success = other.success;
            revision = other.revision;
            state = other.state != null ? new UserState$State(other.state) : null;
        }
        // Without a source state the copy still gets a state and data, so the edit methods and
        // empty() see a non-null data object.
        if (state == null) {
            state = new UserState$State();
            state.data = new UserState$Data(new UserState$Data());
        }
    }

    /**
     * The state the server sent with the user info (the first of its states), or none.
     */
    public UserState(UserInfo info) {
        success = true;
        if (info.states != null && !info.states.isEmpty()) {
            // The first state is taken as the same object, so edits made through this UserState
            // also change the UserInfo's state. revision is read from it.
            state = info.states.get(0);
            revision = state.revision;
        }
    }

    /**
     * True when the server holds no state for the user.
     */
    public boolean empty() {
        return state == null || state.data == null;
    }

    /**
     * The revision of the state, or -1 without one.
     */
    public int getRevision() {
        return state != null ? state.revision : -1;
    }

    /**
     * Creates whatever is missing so callers can write to the data. A fresh state has revision 0
     * and unmodified false.
     */
    private UserState$Data data() {
        if (state == null) {
            state = new UserState$State();
        }
        if (state.data == null) {
            state.data = new UserState$Data();
        }
        return state.data;
    }

    private void modified() {
        state.unmodified = false;
    }

    public void addSection(TocSection section) {
        UserState$Data data = data();
        if (data.tocSections == null) {
            data.tocSections = new ArrayList<>();
        }
        data.tocSections.add(section);
        modified();
    }

    /**
     * The list the authors are muted in: everywhere when sectionID is null, else that section's.
     */
    private List<UserState$MutedAuthor> mutedList(String sectionID, boolean create) {
        UserState$Data data = data();
        if (sectionID == null) {
            // With create false a missing list stays null. Callers pass the result to indexOf,
            // which treats null as empty.
            if (data.mutedAuthors == null && create) {
                data.mutedAuthors = new ArrayList<>();
            }
            return data.mutedAuthors;
        }
        if (data.mutedAuthorsForSectionIdentifiers == null) {
            if (!create) {
                return null;
            }
            data.mutedAuthorsForSectionIdentifiers = new HashMap<>();
        }
        List<UserState$MutedAuthor> list = data.mutedAuthorsForSectionIdentifiers.get(sectionID);
        if (list == null && create) {
            list = new ArrayList<>();
            data.mutedAuthorsForSectionIdentifiers.put(sectionID, list);
        }
        return list;
    }

    /**
     * Linear search using isSameAuthor rather than equals, so a stored entry with the same service
     * and id matches a new author object. Returns -1 for a null list or when nothing matches.
     */
    private static int indexOf(List<UserState$MutedAuthor> list, UserState$MutedAuthor author) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isSameAuthor(author)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Adds each author that the list does not already match; authors must not be null. The list is
     * searched again after each add, so duplicates in the argument go in once. Example: list [A]
     * with authors [A, B, B] adds B once and returns true.
     */
    public boolean muteAuthors(List<UserState$MutedAuthor> authors, String sectionID) {
        List<UserState$MutedAuthor> list = mutedList(sectionID, true);
        boolean changed = false;
        for (UserState$MutedAuthor author : authors) {
            if (indexOf(list, author) < 0) {
                list.add(author);
                changed = true;
            }
        }
        if (changed) {
            modified();
        }
        return changed;
    }

    public boolean unmuteAuthors(List<UserState$MutedAuthor> authors, String sectionID) {
        List<UserState$MutedAuthor> list = mutedList(sectionID, false);
        boolean changed = false;
        for (UserState$MutedAuthor author : authors) {
            int index;
            // Repeats until no match remains, because the list may hold several entries that
            // isSameAuthor treats as one author.
            while ((index = indexOf(list, author)) >= 0) {
                list.remove(index);
                changed = true;
            }
        }
        if (changed) {
            modified();
        }
        return changed;
    }

    /**
     * Muted everywhere, or in the given section.
     */
    public boolean isAuthorMuted(UserState$MutedAuthor author, String sectionID) {
        if (indexOf(mutedList(null, false), author) >= 0) {
            return true;
        }
        // A section-only mute never applies when sectionID is null.
        return sectionID != null && indexOf(mutedList(sectionID, false), author) >= 0;
    }

    public boolean addHiddenURL(String url) {
        UserState$Data data = data();
        if (data.hiddenURLs == null) {
            data.hiddenURLs = new ArrayList<>();
        }
        // A URL already present is skipped and nothing is marked modified, so hiding it again
        // returns false.
        if (data.hiddenURLs.contains(url)) {
            return false;
        }
        data.hiddenURLs.add(url);
        modified();
        return true;
    }

    public boolean isHiddenURL(String url) {
        return state != null && state.data != null && state.data.hiddenURLs != null && state.data.hiddenURLs.contains(url);
    }

    public FLObject getPushNotificationSettings() {
        return state != null && state.data != null ? state.data.pushNotificationSettings : null;
    }

    public void setPushNotificationSettings(FLObject settings) {
        data().pushNotificationSettings = settings;
        modified();
    }

    public List<String> getSelectedShareServices() {
        return state != null && state.data != null ? state.data.selectedShareServices : null;
    }
}
