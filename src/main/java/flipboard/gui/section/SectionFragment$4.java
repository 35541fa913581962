package flipboard.gui.section;

import flipboard.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

class SectionFragment$4 implements Runnable {
  final SectionFragment this$0;
  final boolean val$fromCache;

  SectionFragment$4(SectionFragment this$0, boolean _boolean) {
    this.this$0 = this$0;
    val$fromCache = _boolean;
  }

  @Override
  public void run() {
    List<FeedItem> items = new ArrayList<FeedItem>();
    // Debug items are placed ahead of the section's items.
    if (this$0.debugItems != null) {
      items.addAll(this$0.debugItems);
    }
    items.addAll(this$0.section.getItems());

    // When loading from cache with a profile sidebar, the first item feeds the profile page and is
    // dropped here if that group already shows it.
    if (val$fromCache && this$0.section.hasProfileSidebar() && !items.isEmpty()) {
      FeedItem firstItem = items.get(0);
      this$0.addProfilePage(firstItem);
      if (this$0.profileGroup != null) {
        if (this$0.profileGroup.items.contains(firstItem)) {
          // the item is already shown in the profile group
          items.remove(firstItem);
        }
      }
    }

    this$0.processNewItems(items, val$fromCache);
    // More pages are added only when the current ones are not enough, and the pending item is
    // opened afterwards.
    if (this$0.needMorePages()) {
      this$0.addPages(false, true);
    }
    this$0.openPendingItem();
  }
}
