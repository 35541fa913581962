/*
 * Puts a follow button into an action bar as that bar's only menu item, and shows or hides the
 * bar. The constructor builds the button and menu once. Later calls switch visibility and, while
 * the bar is shown, hand a section link to the button.
 */
package flipboard.gui.section.scrolling.component;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import flipboard.gui.FollowButton;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.FLActionBarMenu;
import flipboard.gui.actionbar.FLActionBarMenuItem;
import flipboard.model.FeedSectionLink;

public class ActionBarComponent {
    private final FLActionBar actionBar;
    public final FollowButton followButton;

    /**
     * Starts true for a bar that has not been hidden; setVisible keeps it in step and
     * setSectionLink checks it.
     */
    public boolean visible = true;

    public ActionBarComponent(FLActionBar actionBar) {
        this.actionBar = actionBar;

        Context context = actionBar.getContext();
        followButton = new FollowButton(context);
        followButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        FLActionBarMenu menu = new FLActionBarMenu(context);
        FLActionBarMenuItem item = menu.add("follow_button");
        item.actionView = followButton;
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        actionBar.setMenu(menu);
        actionBar.configure(true, false);
        actionBar.refresh();
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
        actionBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setSectionLink(FeedSectionLink link) {
        // While hidden the link is neither passed on nor stored, so showing the bar later leaves
        // the button with whatever link it had before.
        if (visible) {
            followButton.setSectionLink(link);
        }
    }

}
