package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The synced user data: followed sections, muted authors (everywhere, or per section id),
 * hidden item URLs, push and share settings. JSON elements this class has no field for are
 * kept in _more.
 */
public class UserState$Data extends JsonSerializable {
    public List<TocSection> tocSections;
    public List<UserState$MutedAuthor> mutedAuthors;
    public Map<String, List<UserState$MutedAuthor>> mutedAuthorsForSectionIdentifiers;
    public List<String> hiddenURLs;
    public List<String> selectedShareServices;
    public List<String> emailsForBugReporting;
    public String prominenceOverrideType;
    public FLObject pushNotificationSettings;
    /**
     * Starts as an empty object so the copy constructor can copy it without a null check.
     */
    public transient FLObject _more = new FLObject();

    public UserState$Data() {
    }

    /**
     * Copies the data; lists are copied so that changes to the copy leave this one alone. The
     * copy starts with no sections (its owner adds the current ones) and always has its muted
     * author lists.
     */
    public UserState$Data(UserState$Data other) {
        tocSections = new ArrayList<>();
        mutedAuthors = copyAuthors(other.mutedAuthors);
        // A copy always has the per-section map, even when the source had none, so a copy never
        // holds a null map here.
        mutedAuthorsForSectionIdentifiers = new HashMap<>();
        if (other.mutedAuthorsForSectionIdentifiers != null) {
            for (Map.Entry<String, List<UserState$MutedAuthor>> entry : other.mutedAuthorsForSectionIdentifiers.entrySet()) {
                mutedAuthorsForSectionIdentifiers.put(entry.getKey(), copyAuthors(entry.getValue()));
            }
        }
        // The other string lists keep null as null, so a copy still tells an absent list from an
        // empty one.
        hiddenURLs = other.hiddenURLs != null ? new ArrayList<>(other.hiddenURLs) : null;
        selectedShareServices = other.selectedShareServices != null ? new ArrayList<>(other.selectedShareServices) : null;
        emailsForBugReporting = other.emailsForBugReporting != null ? new ArrayList<>(other.emailsForBugReporting) : null;
        prominenceOverrideType = other.prominenceOverrideType;
        pushNotificationSettings = other.pushNotificationSettings != null ? new FLObject(other.pushNotificationSettings) : null;
        _more = new FLObject(other._more);
    }

    /**
     * Returns a fresh list of copied authors, so removing or editing one in the copy leaves the
     * source list alone. A null input gives an empty list, never null.
     */
    private static List<UserState$MutedAuthor> copyAuthors(List<UserState$MutedAuthor> authors) {
        List<UserState$MutedAuthor> copy = new ArrayList<>();
        if (authors == null) {
            return copy;
        }
        for (UserState$MutedAuthor author : authors) {
            copy.add(new UserState$MutedAuthor(author));
        }
        return copy;
    }
}
