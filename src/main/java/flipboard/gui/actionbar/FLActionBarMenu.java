/*
 * Keeps an action bar's menu items in a list sorted by order and asks the attached bar to refresh
 * whenever the list or an item changes. Every add overload ends in addTitledItem, and each item
 * later calls createButton to get its bar view, styled from the item or the bar. The actionBar
 * field is never assigned in this class. Until it is set, changes do not reach any bar, close does
 * nothing, and buttons fall back to the NORMAL style. Adding a sub menu throws, intent options add
 * nothing, and shortcuts are matched by the character a key types.
 */
package flipboard.gui.actionbar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLCameleonToggleButton;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

/**
 * Menu shown by an FLActionBar: its items become buttons in the bar or lines of the overflow.
 */
public class FLActionBarMenu implements Menu {

    /**
     * Used for resource lookups and to build button views; every item copies it from here.
     */
    final Context context;
    /**
     * Sorted by ascending order, with equal orders kept in insertion order by addTitledItem, so
     * getItem(index) follows that sorted position rather than the order of the add calls.
     */
    final List<FLActionBarMenuItem> items = new ArrayList<>();
    /**
     * Null until the bar attaches itself; while null, changed() and close() do nothing and
     * createButton uses the NORMAL style.
     */
    FLActionBar actionBar;
    /**
     * Picks which shortcut performShortcut and isShortcutKey compare; false by default, so numeric
     * shortcuts are matched.
     */
    private boolean qwerty;

    public FLActionBarMenu(Context context) {
        this.context = context;
    }

    /**
     * Tells the bar showing this menu to lay out its buttons again.
     */
    final void changed() {
        if (actionBar != null) {
            actionBar.refresh();
        }
    }

    /**
     * Builds the bar button of an item: its icon, tinted for the item's style and checked while
     * toggled, or its title when it has no icon.
     */
    final View createButton(final FLActionBarMenuItem item) {
        View button;
        if (item.getIcon() != null) {
            FLCameleonToggleButton iconButton = new FLCameleonToggleButton(context);
            iconButton.setImageDrawable(item.getIcon());
            // The style resolves in three steps: the item's own style, then the bar's, then
            // NORMAL. An unstyled item built before the menu is attached therefore gets NORMAL and
            // keeps it, because the item caches the built view.
            FLActionBar.FLActionBarButtonStyle style = item.buttonStyle != null ? item.buttonStyle
                    : actionBar != null ? actionBar.buttonStyle : FLActionBar.FLActionBarButtonStyle.NORMAL;
            iconButton.defaultColor = style.color;
            iconButton.hasDefaultColor = true;
            iconButton.setChecked(item.isToggled());
            button = iconButton;
        } else {
            FLTextView text = new FLTextView(context);
            text.setText(item.getTitle());
            text.setGravity(android.view.Gravity.CENTER);
            FLActionBar.FLActionBarButtonStyle style = item.buttonStyle != null ? item.buttonStyle
                    : actionBar != null ? actionBar.buttonStyle : FLActionBar.FLActionBarButtonStyle.NORMAL;
            text.setTextColor(style.color);
            button = text;
        }
        // 8 dp in pixels, truncated by the cast: density 2.0 gives 16 px and density 1.5 gives 12
        // px, on the left and right only.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, 0, padding, 0);
        // Both kinds of button get the title as content description, so an icon-only button still
        // has a spoken label.
        button.setContentDescription(item.getTitle());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle flips before invoke runs, so a listener such as the like action
                // already sees the new state. setToggled also calls changed() on its own.
                if (item.toggleable) {
                    item.setToggled(!item.isToggled());
                }
                // The result of invoke is ignored here; a disabled item, or one with neither
                // listener nor intent, simply does nothing.
                item.invoke();
            }
        });
        return button;
    }

    /**
     * Convenience overload with no group, no id and order 0, so the item is placed after every
     * existing item of order 0 or less.
     */
    public FLActionBarMenuItem add(String title) {
        return addTitledItem(Menu.NONE, Menu.NONE, Menu.NONE, title, Menu.NONE);
    }

    public FLActionBarMenuItem addItem(int titleRes) {
        return addItem(Menu.NONE, titleRes);
    }

    public FLActionBarMenuItem addItem(int itemId, int titleRes) {
        // The item id is kept as given; ids are never checked for uniqueness.
        return addTitledItem(Menu.NONE, itemId, Menu.NONE, context.getText(titleRes), Menu.NONE);
    }

    /**
     * Adds an item with the given ids and title; showAsAction is one of the MenuItem
     * SHOW_AS_ACTION values.
     */
    public FLActionBarMenuItem addTitledItem(int groupId, int itemId, int order, CharSequence title, int showAsAction) {
        FLActionBarMenuItem item = new FLActionBarMenuItem(this, groupId, itemId, order, title);
        item.setShowAsAction(showAsAction);
        // Scans back from the end past every item whose order is larger. For orders [0,0,2,5] and
        // a new order of 2, index goes from 4 to 3 and stops at the existing 2, giving
        // [0,0,2,2(new),5].
        int index = items.size();
        while (index > 0 && items.get(index - 1).getOrder() > order) {
            index--;
        }
        items.add(index, item);
        // One refresh per added item, after it is in place in the list.
        changed();
        return item;
    }

    /**
     * Returns the first item with the id, or null if there is none. Items added without an id all
     * share Menu.NONE, so looking that id up returns the first of them.
     */
    public FLActionBarMenuItem findMenuItem(int id) {
        for (FLActionBarMenuItem item : items) {
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Adds the buttons acting on a feed item: like (toggled while liked), flip into a magazine and
     * share, each in the given style; with titles the buttons also go to the overflow by name.
     */
    public void addItemActions(final FlipboardActivity activity, final Section section, final FeedItem item,
                               FLActionBar.FLActionBarButtonStyle style, boolean asButtons, final FeedItem original) {
        // Like and flip act on the primary item, while share works on the original when one is
        // given, otherwise on the item passed in.
        final FeedItem primaryItem = item.getPrimaryItem();
        FLActionBarMenuItem like = addItem(flipboard.app.R.string.like_button);
        like.setButtonIcon(flipboard.app.R.drawable.action_like);
        like.setButtonStyle(style);
        // Marked toggleable so a tap on its button flips the toggled state before toggleLike runs,
        // giving immediate feedback.
        like.toggleable = true;
        // The initial toggle state comes from the primary item's current liked state.
        like.setToggled(primaryItem.isLiked());
        like.clickListener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                SocialHelper.toggleLike(primaryItem, activity, section);
                return true;
            }
        };
        FLActionBarMenuItem flip = addItem(flipboard.app.R.string.flip_button);
        flip.setButtonIcon(flipboard.app.R.drawable.action_flip);
        flip.setButtonStyle(style);
        flip.clickListener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                SocialHelper.flipItem(activity, section, primaryItem);
                return true;
            }
        };
        FLActionBarMenuItem share = addItem(flipboard.app.R.string.share_button);
        share.setButtonIcon(flipboard.app.R.drawable.action_share);
        share.setButtonStyle(style);
        share.clickListener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                SocialHelper.shareItem(original != null ? original : item, section, activity);
                return true;
            }
        };
        // setButtonIcon above already set showAsButton to true. These lines replace it with
        // asButtons and pick ALWAYS or NEVER to match. Each setter calls changed(), so the bar
        // refreshes several times while the actions are added.
        int show = asButtons ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_NEVER;
        like.showAsButton = asButtons;
        flip.showAsButton = asButtons;
        share.showAsButton = asButtons;
        like.setShowAsAction(show);
        flip.setShowAsAction(show);
        share.setShowAsAction(show);
    }

    @Override
    public MenuItem add(CharSequence title) {
        // Same as add(String), but typed as MenuItem for the Menu interface.
        return addTitledItem(Menu.NONE, Menu.NONE, Menu.NONE, title, Menu.NONE);
    }

    @Override
    public MenuItem add(int titleRes) {
        return addItem(titleRes);
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        return addTitledItem(groupId, itemId, order, title, Menu.NONE);
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        // The title is resolved immediately, so later changes to the resource's configuration do
        // not update it.
        return addTitledItem(groupId, itemId, order, context.getText(titleRes), Menu.NONE);
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        // Every addSubMenu overload throws, so callers that inflate menu XML containing sub menus
        // will fail here.
        throw new UnsupportedOperationException("FLActionBarMenu has no sub menus");
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        throw new UnsupportedOperationException("FLActionBarMenu has no sub menus");
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        throw new UnsupportedOperationException("FLActionBarMenu has no sub menus");
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        throw new UnsupportedOperationException("FLActionBarMenu has no sub menus");
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
                                Intent intent, int flags, MenuItem[] outSpecificItems) {
        // Adds no items, leaves outSpecificItems untouched and reports that 0 items were added.
        return 0;
    }

    @Override
    public void removeItem(int id) {
        // Removes every item with the id, not only the first. changed() runs even when nothing
        // matched.
        Iterator<FLActionBarMenuItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getItemId() == id) {
                iterator.remove();
            }
        }
        changed();
    }

    @Override
    public void removeGroup(int groupId) {
        // Every item whose group id matches is removed, including all items added with Menu.NONE
        // when groupId is Menu.NONE.
        Iterator<FLActionBarMenuItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getGroupId() == groupId) {
                iterator.remove();
            }
        }
        changed();
    }

    @Override
    public void clear() {
        items.clear();
        changed();
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        // Only the checkable flag of matching items is set; setCheckable does not call changed(),
        // so the bar is not refreshed.
        for (FLActionBarMenuItem item : items) {
            if (item.getGroupId() == group) {
                item.setCheckable(checkable);
            }
        }
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        // setVisible calls changed() itself, so the bar refreshes once for each matching item.
        for (FLActionBarMenuItem item : items) {
            if (item.getGroupId() == group) {
                item.setVisible(visible);
            }
        }
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        for (FLActionBarMenuItem item : items) {
            if (item.getGroupId() == group) {
                item.setEnabled(enabled);
            }
        }
    }

    @Override
    public boolean hasVisibleItems() {
        // An empty menu returns false.
        for (FLActionBarMenuItem item : items) {
            if (item.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public MenuItem findItem(int id) {
        return findMenuItem(id);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int index) {
        // Index into the sorted list; an out-of-range index throws IndexOutOfBoundsException.
        return items.get(index);
    }

    @Override
    public void close() {
        // Closing only dismisses the bar's overflow; items and buttons stay as they are.
        if (actionBar != null) {
            actionBar.dismissOverflow();
        }
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        for (FLActionBarMenuItem item : items) {
            // getUnicodeChar is 0 for keys that type nothing, and the shortcut != 0 check keeps
            // items without a shortcut from matching them. The comparison ignores case, so 'S' and
            // 's' match each other. The first matching item in order wins, and its invoke result
            // is returned, which is false for a disabled item.
            char shortcut = qwerty ? item.getAlphabeticShortcut() : item.getNumericShortcut();
            if (shortcut != 0 && Character.toLowerCase(shortcut) == Character.toLowerCase((char) event.getUnicodeChar())) {
                return item.invoke();
            }
        }
        return false;
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        for (FLActionBarMenuItem item : items) {
            char shortcut = qwerty ? item.getAlphabeticShortcut() : item.getNumericShortcut();
            // Uses the same match as performShortcut but does not invoke, so it returns true even
            // for a disabled item.
            if (shortcut != 0 && Character.toLowerCase(shortcut) == Character.toLowerCase((char) event.getUnicodeChar())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        FLActionBarMenuItem item = findMenuItem(id);
        // Returns false both when no item has the id and when the item's invoke returns false.
        return item != null && item.invoke();
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
        qwerty = isQwerty;
    }
}
