/*
 * On success, sets a copy of the section's tocItem, with its cover image cleared, as the new cover
 * item. It swaps the new cover into the item list in place of the old one, then saves and
 * announces the change. Failures are ignored.
 */
package flipboard.gui.section;

import flipboard.activities.FeedActivity;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.service.Flap$JSONResultObserver;
import flipboard.service.Section;

class SectionFragment$29 implements Flap$JSONResultObserver {
    SectionFragment$29(SectionFragment fragment) {
        this.fragment = fragment;
    }

    final SectionFragment fragment;

    public void notifySuccess(FLObject result) {
        Section section = fragment.section;
        FeedItem tocItem = fragment.section.tocItem;
        FeedItem oldCoverItem = section.coverItem;
        // The image is cleared on the tocItem itself before copying, so the copy is taken without
        // it.
        tocItem.coverImage = null;
        section.setCoverItem(tocItem.copy());
        // replace the old cover item in the item list with the new one
        for(int i = 0; i < section.items.size(); i++) {
            // Only the first item equal to the old cover is replaced, and it keeps its index; if
            // no item matches, the list is unchanged.
            if(!section.items.get(i).equals(oldCoverItem))
                continue;
            section.items.remove(i);
            section.items.add(i, section.coverItem);
            break;
        }

        section.markDirty(true);
        section.saveChanges();
        section.notifyObservers(Section.Message.NEW_COVER_ITEM, section.coverItem);
        if(fragment.getActivity() instanceof FeedActivity)
            fragment.flipboardManager.post(new SectionFragment$29$1(this));
    }

    public void notifyFailure(String message) {
    }
}
