/*
 * Runs the rows of a section debug menu against the page that is showing. The rows open the JSON
 * explorer for the item, rebuild the current group, print layout scores, force a relayout, pick a
 * phone post layout, check for duplicates, or flip the item. The page's group is looked up by the
 * flip transition's current index, so fragment.groups must be indexed the same way as the pages.
 */
package flipboard.gui.section;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.JsonExplorerActivity;
import flipboard.app.FlipboardApplication;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.gui.flipping.FlipTransitionBase;
import flipboard.gui.item.ItemView;
import flipboard.gui.section.item.PostItemView;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.util.AndroidUtil;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class SectionFragment$34 implements DialogInterface.OnClickListener {
final View view;
final FlipTransitionBase transitionBase;
final SectionFragment fragment;

	SectionFragment$34(final SectionFragment fragment, final FlipTransitionBase transitionBase, final View view) {
		this.fragment = fragment;
		this.transitionBase = transitionBase;
		this.view = view;
	}

	@Override
	public void onClick(final DialogInterface dialogInterface, final int which) {
		// The group is fetched before branching, so every branch, even those that never use it,
		// needs the current index to lie within fragment.groups.
		final int currentViewIndex = this.transitionBase.getCurrentViewIndex();
		final Group group = this.fragment.groups.get(currentViewIndex);
		// Each value of which is a row index in the debug menu list, so reordering the list changes
		// which branch runs.
		if (which == 0) {
			final Intent intent = new Intent(this.fragment.getActivity(), JsonExplorerActivity.class);
			intent.putExtra("feedItemId", ((ItemView)this.view).getItem().id);
			intent.putExtra("sectionId", this.fragment.section.tocSection.remoteid);
			this.fragment.startActivity(intent);
		}
		else if (which == 1) {
			List<Group> list;
			// Groups before the current page are passed as the earlier groups; on the first page
			// (index 0) there are none, so an empty list is used.
			if (currentViewIndex > 0) {
				list = this.fragment.groups.subList(0, currentViewIndex);
			}
			else {
				list = Collections.emptyList();
			}
			// The current group's items are copied into a new ArrayList for createGroup, and the
			// sidebar group, when present, is wrapped as a one-element list.
			this.fragment.createGroup(new ArrayList(group.items), list, (group.sidebarGroup != null) ? Collections.singletonList(group.sidebarGroup) : Collections.<SidebarGroup>emptyList(), this.fragment.getViewWidth(), this.fragment.getViewHeight(), true);
		}
		else if (which == 2) {
			final FeedItem feedItem = (FeedItem)this.view.getTag();
			// indexOf gives -1 when the tagged item is not in this group, and then nothing is
			// printed. Otherwise the template area at that same index is scored against area 0 of
			// the backup template.
			final int index = group.items.indexOf(feedItem);
			if (index >= 0) {
				System.out.println("current score: " + Group.scoreItem(this.transitionBase.getWidth(), this.transitionBase.getHeight(), group.template.getAreas(true).get(index), this.fragment.section, feedItem, true, null));
				System.out.println("1up score: " + Group.scoreItem(this.transitionBase.getWidth(), this.transitionBase.getHeight(), SectionFragment.getBackupTemplate().getAreas(true).get(0), this.fragment.section, feedItem, true, null));
			}
		}
		else if (which == 3) {
			final ViewGroup viewGroup = (ViewGroup)this.transitionBase.getCurrentView();
			// The view is marked dirty and the global layout listener is added before
			// requestLayout, so the listener sees the layout pass this triggers.
			viewGroup.forceLayout();
			AndroidUtil.addOnGlobalLayoutListener(viewGroup, new SectionFragment$34$1(this));
			viewGroup.requestLayout();
			viewGroup.invalidate();
		}
		else if (which == 4) {
			if (!(this.view instanceof PostItemView) || !FlipboardApplication.instance.isPhone()) {
				FLToast.showError(this.fragment.getActivity(), "Sorry, only works for post items and phone");
			}
			else {
				// This menu is dismissed before the layout chooser opens on top of it.
				dialogInterface.dismiss();
				new FLAlertDialog.Builder(this.fragment.getActivity()).setItems(new String[] { "Image top", "Image right", "Image right (full height)", "Full bleed", "No Image", "Reset" }, new SectionFragment$34$2(this)).show();
			}
		}
		else if (which == 5) {
			this.fragment.checkForDuplicates();
		}
		else {
			// Any row index above 5 flips the item; the cast assumes the host activity is a
			// FlipboardActivity.
			final FlipboardActivity activity = (FlipboardActivity)this.fragment.getActivity();
			SocialHelper.flipItem(activity, this.fragment.section, ((ItemView)this.view).getItem());
		}
	}
}
