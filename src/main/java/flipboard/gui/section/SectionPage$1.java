/*
 * Click listener for one row of a pagebox. It walks up the page's parent chain to the nearest
 * SectionTabletView and passes the tapped view to that flipper's fragment.
 */
package flipboard.gui.section;

import android.view.View;
import android.view.ViewParent;

/**
 * A tap on an item of a pagebox, handed to the section fragment whose pages show it.
 */
class SectionPage$1 implements View.OnClickListener {
    final SectionPage page;

    SectionPage$1(SectionPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        ViewParent parent = page.getParent();
        // The page can sit several levels below the flipper, so ancestors are checked one at a
        // time until one matches or the chain ends.
        while (parent != null && !(parent instanceof SectionTabletView)) {
            parent = parent.getParent();
        }
        // A page that is not attached under a SectionTabletView has no fragment to reach, so the
        // tap is dropped.
        if (parent != null) {
            ((SectionTabletView) parent).getFragment().onPageboxClick(view);
        }
    }
}
