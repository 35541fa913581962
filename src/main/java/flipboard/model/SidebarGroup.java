/*
 * JSON model of a sidebar group: its type, metrics, render hints, feed items, title, and
 * impression and grouping ids. getPageboxHints picks the first render hint whose type is one of
 * twelve pagebox kinds, and samePage compares the pageIndex of those hints between two groups.
 * items starts as an empty list shared by addItems, getItems and clearItems. loadImageUrls
 * collects the items' remote ids and reports "No items" to the observer when there are none.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;
import flipboard.service.Flap$TypedResultObserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SidebarGroup extends JsonSerializable {
    public String type;
    public List<Metric> metrics;
    public boolean showInline;
    public List<SidebarGroup$RenderHints> renderHints;

    public SidebarGroup$RenderHints getPageboxHints() {
        if (renderHints != null) {
            // Hints are checked in list order, so the first matching one wins even if a later one
            // also matches.
            for (SidebarGroup$RenderHints hints: renderHints) {
                // Null types are skipped because a string switch throws on null.
                if (hints.type != null) {
                    switch (hints.type) {
                        case "pageboxGrid":
                        case "pageboxList":
                        case "pageboxSuggestedFollows":
                        case "recommendedTopics":
                        case "recommendedMagmakers":
                        case "recommendedMagazines":
                        case "pageboxExpandable":
                        case "pageboxCarousel":
                            return hints;
                        case "pageboxCreateAccount":
                        case "pageboxAddService":
                        case "pageboxFindFriends":
                        case "pageboxCompleteProfile":
                            return hints;
                    }
                }
            }
        }
        return null;
    }

    /**
     * hasItems and loadImageUrls accept a null list; addItems and clearItems assume it is
     * non-null.
     */
    public List<FeedItem> items = new ArrayList<>(10);

    public boolean hasItems() {
        return items != null && !items.isEmpty();
    }


    public List<FeedItem> getItems() {
        return items;
    }

    public void addItems(List<FeedItem> newItems) {
        items.addAll(newItems);
    }

    public String title;

    public void setImpressionValue(String impressionValue) {
        this.impressionValue = impressionValue;
    }

    public String impressionValue;

    public void clearItems() {
        items.clear();
    }

    public void loadImageUrls(final Flap$TypedResultObserver<LinkedHashMap<String, RecentImage>> observer) {
        if (items != null) {
            // Items without a remoteid are left out, so a group whose items all lack ids is
            // treated as having none.
            List<String> itemIds = new ArrayList<>(items.size());
            for (FeedItem item : items) {
                if (item.remoteid != null)
                    itemIds.add(item.remoteid);
            }

            if (itemIds.isEmpty()) {
                notifyFailureObserver(observer);
                return;
            }
        } else {
            notifyFailureObserver(observer);
        }
    }

    /**
     * With a null observer, failure is a silent no-op.
     */
    void notifyFailureObserver(Flap$TypedResultObserver<LinkedHashMap<String, RecentImage>> observer) {
        if (observer != null) {
            observer.notifyFailure("No items");
        }
    }

    public String groupId;
    public String usageType;

    public String service;

    /**
     * When both groups have pagebox hints, their page indexes decide. When only one has them the
     * result is false, and when neither does it is true. A null other is never on the same page.
     */
    public boolean samePage(SidebarGroup other) {
        if (other != null) {
            SidebarGroup$RenderHints thisHint = getPageboxHints();
            SidebarGroup$RenderHints otherHint = other.getPageboxHints();
            if (thisHint != null && otherHint != null) {
                return getPageboxHints().pageIndex == other.getPageboxHints().pageIndex;
            } else {
                return thisHint == otherHint;
            }
        }

        return false;
    }
}
