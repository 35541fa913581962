/*
 * Holds the user reply and builds the table of contents into its first state. applySectionPages
 * flattens pages of section objects, converting Map elements through a JSON round trip. It stores
 * the result in states.get(0), creating the state and its data when missing, and sets hasToc to
 * match.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;
import flipboard.json.JsonSerializationWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user as the server describes it: uid, linked services, magazines and synced
 * state. Account replies may wrap it in a userInfo element; get() unwraps that.
 */
public class UserInfo extends JsonSerializable {
    public boolean success;
    public int errorcode;
    public String errormessage;
    public long userid;
    public boolean hasToc;
    public List<UserService> myServices;
    public List<UserService> myReadLaterServices;
    public List<Magazine> magazines;
    public List<UserState$State> states;
    public UserInfo$StateRevisions stateRevisions;
    public FLObject experiments;
    public UserInfo userInfo;

    /**
     * The wrapped user info when there is one, otherwise this.
     */
    public UserInfo get() {
        // Unwraps only one level; a nested userInfo inside the wrapped one is not followed.
        return userInfo != null ? userInfo : this;
    }

    /**
     * True when the reply carries no user state.
     */
    public boolean empty() {
        return states == null || states.isEmpty();
    }

    /**
     * Takes the followed sections from pages of sections (each a list of section objects) into
     * the first state; they replace the state's section list.
     */
    public void applySectionPages(List<?> sectionPages) {
        List<TocSection> tocSections = new ArrayList<>();
        // A null sectionPages throws NullPointerException; pages that are not Lists are skipped.
        for (Object page : sectionPages) {
            if (!(page instanceof List)) {
                continue;
            }
            for (Object element : (List<?>) page) {
                TocSection tocSection = null;
                if (element instanceof TocSection) {
                    tocSection = (TocSection) element;
                } else if (element instanceof Map) {
                    // Map elements, the form a generic JSON parse yields, are converted by writing
                    // and reading JSON; elements of any other type are dropped.
                    tocSection = JsonSerializationWrapper.fromJsonString(JsonSerializationWrapper.toJsonString(element), TocSection.class);
                }
                if (tocSection != null) {
                    tocSections.add(tocSection);
                }
            }
        }
        if (states == null) {
            states = new ArrayList<>(1);
        }
        if (states.isEmpty()) {
            states.add(new UserState$State());
        }
        UserState$State state = states.get(0);
        if (state.data == null) {
            state.data = new UserState$Data();
        }
        // Replaces rather than merges: sections held before are lost, and only the first state is
        // touched.
        state.data.tocSections = tocSections;
        // Example: two pages, one empty and one holding a Map, give one section and hasToc true;
        // pages with no usable elements give an empty list and false.
        hasToc = !tocSections.isEmpty();
    }
}
