/*
 * Handles a choice from the phone post-layout debug menu. Rows 0 to 4 force a fixed PostItemPhone
 * layout on the clicked item view, and row 5 clears the forced layout and asks for a new layout.
 * The click does nothing when the item layout is not a PostItemPhone.
 */
package flipboard.gui.section;

import android.content.DialogInterface;
import android.view.View;

import flipboard.gui.section.item.PostItemPhone;
import flipboard.gui.section.item.PostItemView;
import flipboard.gui.section.item.PostItemView$ItemLayout;

class SectionFragment$34$2 implements DialogInterface.OnClickListener {
  final SectionFragment$34 menuListener;

  SectionFragment$34$2(SectionFragment$34 menuListener) {
    this.menuListener = menuListener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The cast assumes the parent listener's view is a PostItemView, which the parent checks
    // before it shows this menu.
    PostItemView$ItemLayout itemLayout = ((PostItemView) menuListener.view).getItemLayout();
    if (!(itemLayout instanceof PostItemPhone)) {
      return;
    }
    
    PostItemPhone phoneLayout = (PostItemPhone) itemLayout;
    if (which == 0) {
      phoneLayout.setLayout(PostItemPhone.Layout.IMAGE_TOP);
    } else if (which == 1) {
      phoneLayout.setLayout(PostItemPhone.Layout.IMAGE_RIGHT);
    } else if (which == 2) {
      phoneLayout.setLayout(PostItemPhone.Layout.IMAGE_RIGHT_FULL_HEIGHT);
    } else if (which == 3) {
      phoneLayout.setLayout(PostItemPhone.Layout.FULL_BLEED);
    } else if (which == 4) {
      phoneLayout.setLayout(PostItemPhone.Layout.NO_IMAGE);
    } else if (which == 5) {
      // Reset clears layoutSet and layout and makes the image group visible again before
      // requestLayout, so the container is measured with no fixed layout.
      phoneLayout.layoutSet = false;
      phoneLayout.imageGroup.releaseImages();
      phoneLayout.imageGroup.setVisibility(View.VISIBLE);
      phoneLayout.layout = null;
      phoneLayout.container.requestLayout();
    }
  }
}
