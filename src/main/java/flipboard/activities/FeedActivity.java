/*
 * Base for screens that show one feed item inside a section. onCreate resolves the section and the
 * item from the intent, and subclasses name the screen through getItemType, which also becomes its
 * usage screen name. onResume and onPause bracket each visible stretch so its length is added to
 * timeSpent. The action-bar helpers add share and comment buttons whose taps go to SocialHelper;
 * addServiceSocialActions decides on share and reuses addSocialActions for the comment button.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import flipboard.app.R;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.FLActionBarMenu;
import flipboard.gui.actionbar.FLActionBarMenuItem;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;
import flipboard.util.SocialHelper;

/**
 * An activity on one item of one section: the section of the "sid" extra (null when the user has
 * no such section) and its item of the "extra_current_item" extra (null when not found). The
 * time spent while resumed is added up in timeSpent.
 */
public abstract class FeedActivity extends FlipboardActivity {
    public Section section;
    public FeedItem item;
    /**
     * The section's own item (its table-of-contents entry), which section actions such as share
     * act on.
     */
    public FeedItem sectionItem;
    /** When the current resumed stretch began; 0 while paused. */
    protected long resumeTime;
    /** Milliseconds spent on the screen in the resumed stretches that have ended. */
    protected long timeSpent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String sectionId = intent.getStringExtra("sid");
        // Without a "sid" extra no lookup is made, and section, sectionItem and item all stay
        // null.
        if (sectionId != null) {
            section = manager.user.findSection(sectionId);
        }
        // The item is looked up only inside a found section, so an item id with no section leaves
        // item null.
        if (section != null) {
            sectionItem = section.tocItem;
            String itemId = intent.getStringExtra("extra_current_item");
            if (itemId != null) {
                item = section.findItemById(itemId);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        if (resumeTime > 0) {
            // Only an open stretch is added; a pause while resumeTime is 0 adds nothing. Example:
            // resumed at 10000 ms and paused at 25000 ms adds 15000.
            timeSpent += System.currentTimeMillis() - resumeTime;
            // Closing the stretch keeps a second pause from counting it again.
            resumeTime = 0;
        }
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish, which is when an exit animation override takes effect
        // for this finish.
        overrideExitTransition();
    }

    /**
     * The animation of leaving the screen; the system's unless a screen sets its own.
     */
    protected void overrideExitTransition() {
    }

    @Override
    public Section getCurrentSection() {
        return section;
    }

    /**
     * What the screen shows, as named in usage reports ("item", "section" ...).
     */
    public abstract String getItemType();

    @Override
    public String getUsageScreenName() {
        // The usage durations of these screens are therefore recorded under "screen." plus the
        // item type.
        return getItemType();
    }

    /**
     * A new table-of-contents item of the section (a new cover) is shown by the action bar.
     */
    public void setSectionItem(FeedItem sectionItem) {
        this.sectionItem = sectionItem;
        // Without an action bar the new item is stored but nothing is redrawn.
        FLActionBar actionBar = getFLActionBar();
        if (actionBar != null) {
            actionBar.refresh();
        }
    }

    /**
     * Adds the comment button of the item when its service takes replies.
     */
    public void addSocialActions(FLActionBarMenu menu, final FeedItem item, final Section section, final FlipboardActivity activity) {
        // Items that take no replies get no comment button, and the menu is left unchanged.
        if (item.canReply) {
            FLActionBarMenuItem comment = menu.addItem(R.id.item_action_comment, R.string.comment_button);
            comment.setButtonIcon(R.drawable.action_comment);
            comment.setButtonStyle(FLActionBar.FLActionBarButtonStyle.INVERTED);
            comment.showAsButton = true;
            comment.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // The tap uses the item, section and activity passed in here, not this screen's
            // fields.
            comment.clickListener = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    SocialHelper.showComments(item, section, activity, UsageEvent.SocialCardNavFrom.detail_button);
                    return true;
                }
            };
        }
    }

    /**
     * Adds the share and comment buttons that the item's service allows.
     */
    public void addServiceSocialActions(FLActionBarMenu menu, final FeedItem item, ConfigService config, boolean asButtons) {
        // When asButtons is true, share is pinned to the bar. When it is false, share goes to the
        // overflow menu. The comment button is always pinned either way.
        int show = asButtons ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_NEVER;
        if (item.canShare(config)) {
            FLActionBarMenuItem share = menu.addItem(R.string.share_button);
            share.setButtonIcon(R.drawable.action_share);
            share.setButtonStyle(FLActionBar.FLActionBarButtonStyle.INVERTED);
            share.showAsButton = asButtons;
            share.setShowAsAction(show);
            share.clickListener = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Shares with this screen's section field, not with a section passed in.
                    SocialHelper.shareItem(item, section, FeedActivity.this);
                    return true;
                }
            };
        }
        // No comment button is added without a service config, even for an item that takes
        // replies; addSocialActions checks canReply again.
        if (config != null && item.canReply) {
            addSocialActions(menu, item, section, this);
        }
    }
}
