/*
 * Feeds the section's items into the fragment as pages, with any debug items placed first. On a
 * cached load of a section with a profile sidebar, the first item goes to addProfilePage. It is
 * then dropped from the list if the profile group already holds it, so it is not shown twice.
 * Afterwards pages are added if more are needed, and any pending item is opened.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

class SectionFragment$4 implements Runnable {
  final SectionFragment fragment;
  final boolean fromCache;

  SectionFragment$4(SectionFragment fragment, boolean fromCache) {
    this.fragment = fragment;
    this.fromCache = fromCache;
  }

  @Override
  public void run() {
    List<FeedItem> items = new ArrayList<FeedItem>();
    if (fragment.debugItems != null) {
      items.addAll(fragment.debugItems);
    }
    items.addAll(fragment.section.getItems());

    // The isEmpty check keeps items.get(0) from failing when there are no items.
    if (fromCache && fragment.section.hasProfileSidebar() && !items.isEmpty()) {
      FeedItem firstItem = items.get(0);
      fragment.addProfilePage(firstItem);
      if (fragment.profileGroup != null) {
        if (fragment.profileGroup.items.contains(firstItem)) {
          // the item is already shown in the profile group
          items.remove(firstItem);
        }
      }
    }

    fragment.processNewItems(items, fromCache);
    if (fragment.needMorePages()) {
      fragment.addPages(false, true);
    }
    fragment.openPendingItem();
  }
}
