/*
 * Holds the state of one menu entry and passes every change that affects how it looks (title,
 * icon, toggle, check, visibility, enablement, style, action view, show-as-action) to the owning
 * menu through menu.changed(). invoke is the one action path used by button taps, shortcuts and
 * performIdentifierAction. It tries the click listener first and then the intent, and only while
 * the item is enabled. getActionView asks the menu to build a button the first time and caches it
 * in actionView, so later changes to icon or title do not rebuild that view. Sub menus, menu info
 * and real expansion are not supported.
 */
package flipboard.gui.actionbar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * Entry of an FLActionBarMenu. Shown in the bar as a button (icon or title) or as its own
 * actionView, or listed in the overflow menu; a tap goes to clickListener.
 */
public class FLActionBarMenuItem implements MenuItem {

    /**
     * Fixed at construction; the constructor is package-private, so items are made only by the
     * menu's add methods.
     */
    final FLActionBarMenu menu;
    final Context context;
    private final int itemId;
    private final int groupId;
    private final int order;
    private CharSequence title;
    private CharSequence titleCondensed;
    private Drawable icon;
    private Intent intent;
    private char numericShortcut;
    private char alphabeticShortcut;
    private boolean checkable;
    private boolean checked;
    private boolean visible = true;
    private boolean enabled = true;
    /**
     * Menu.NONE, which the add methods pass, has the same value as SHOW_AS_ACTION_NEVER, so items
     * stay out of the bar unless a caller changes this.
     */
    private int showAsAction = MenuItem.SHOW_AS_ACTION_NEVER;
    /**
     * Either a caller's custom view or the button that getActionView cached; once set,
     * getActionView never builds a new button.
     */
    public View actionView;
    private ActionProvider actionProvider;
    public MenuItem.OnMenuItemClickListener clickListener;
    private MenuItem.OnActionExpandListener expandListener;
    public boolean showInOverflow;
    /**
     * Set to true by setButtonIcon, then overridden by addItemActions according to its asButtons
     * argument.
     */
    public boolean showAsButton;
    /**
     * When true, createButton's click handler flips toggled before invoking.
     */
    public boolean toggleable;
    /**
     * Separate from checked: toggled drives the built icon button's checked state and the action
     * view's selected state, while checked is only stored.
     */
    private boolean toggled;
    /**
     * Null means the bar's style, or NORMAL when no bar is attached, is used when the button is
     * built.
     */
    FLActionBar.FLActionBarButtonStyle buttonStyle;

    FLActionBarMenuItem(FLActionBarMenu menu, int groupId, int itemId, int order, CharSequence title) {
        this.menu = menu;
        this.context = menu.context;
        this.groupId = groupId;
        this.itemId = itemId;
        this.order = order;
        this.title = title;
    }

    /**
     * Runs the item's action: its click listener, else its intent.
     */
    public boolean invoke() {
        // A disabled item runs neither its listener nor its intent and reports false.
        if (!enabled) {
            return false;
        }
        // A listener that returns false falls through to the intent; one that returns true stops
        // the intent from starting.
        if (clickListener != null && clickListener.onMenuItemClick(this)) {
            return true;
        }
        if (intent != null) {
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    public void setButtonIcon(Drawable icon) {
        setIcon(icon);
        // Besides setting the icon, this marks the item to be shown as a button.
        showAsButton = true;
    }

    public void setButtonIcon(int iconRes) {
        // Unlike setIcon(int), a resource id of 0 is not turned into null here and is passed
        // straight to getDrawable.
        setButtonIcon(context.getResources().getDrawable(iconRes));
    }

    public void setButtonStyle(FLActionBar.FLActionBarButtonStyle style) {
        buttonStyle = style;
        menu.changed();
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
        if (actionView != null) {
            // Keeps an already built or custom action view in step through its selected state.
            actionView.setSelected(toggled);
        }
        menu.changed();
    }

    public boolean isToggled() {
        return toggled;
    }

    public int getShowAsAction() {
        return showAsAction;
    }

    @Override
    public int getItemId() {
        return itemId;
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public MenuItem setTitle(CharSequence title) {
        this.title = title;
        menu.changed();
        return this;
    }

    @Override
    public MenuItem setTitle(int title) {
        return setTitle(context.getText(title));
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        titleCondensed = title;
        return this;
    }

    @Override
    public CharSequence getTitleCondensed() {
        // Falls back to the full title when no condensed title was set.
        return titleCondensed != null ? titleCondensed : title;
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        this.icon = icon;
        menu.changed();
        return this;
    }

    @Override
    public MenuItem setIcon(int iconRes) {
        // An id of 0 clears the icon, so a button built afterwards shows the title instead.
        return setIcon(iconRes == 0 ? null : context.getResources().getDrawable(iconRes));
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        // Sets both shortcuts at once; the menu's qwerty mode decides which one is compared.
        numericShortcut = numericChar;
        alphabeticShortcut = alphaChar;
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        numericShortcut = numericChar;
        return this;
    }

    @Override
    public char getNumericShortcut() {
        return numericShortcut;
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        alphabeticShortcut = alphaChar;
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        return alphabeticShortcut;
    }

    @Override
    public MenuItem setCheckable(boolean checkable) {
        this.checkable = checkable;
        return this;
    }

    @Override
    public boolean isCheckable() {
        return checkable;
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        this.checked = checked;
        menu.changed();
        return this;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        this.visible = visible;
        menu.changed();
        return this;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        menu.changed();
        return this;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean hasSubMenu() {
        return false;
    }

    @Override
    public SubMenu getSubMenu() {
        return null;
    }

    @Override
    public MenuItem setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener menuItemClickListener) {
        clickListener = menuItemClickListener;
        return this;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    @Override
    public void setShowAsAction(int actionEnum) {
        showAsAction = actionEnum;
        menu.changed();
    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        setShowAsAction(actionEnum);
        return this;
    }

    @Override
    public MenuItem setActionView(View view) {
        actionView = view;
        menu.changed();
        return this;
    }

    @Override
    public MenuItem setActionView(int resId) {
        // Inflated with no parent, so layout parameters declared on the root of the layout are not
        // applied.
        return setActionView(View.inflate(context, resId, null));
    }

    /**
     * The view that stands for the item in the bar: its own actionView, else the button the bar
     * built for it.
     */
    @Override
    public View getActionView() {
        // The first call builds and caches the button with the style in effect at that moment.
        if (actionView == null) {
            actionView = menu.createButton(this);
        }
        return actionView;
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        this.actionProvider = actionProvider;
        return this;
    }

    @Override
    public ActionProvider getActionProvider() {
        return actionProvider;
    }

    @Override
    public boolean expandActionView() {
        // Returns false when no expand listener is set; the expanded state is not tracked, and
        // isActionViewExpanded always returns false.
        return expandListener != null && expandListener.onMenuItemActionExpand(this);
    }

    @Override
    public boolean collapseActionView() {
        return expandListener != null && expandListener.onMenuItemActionCollapse(this);
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }

    @Override
    public MenuItem setOnActionExpandListener(MenuItem.OnActionExpandListener listener) {
        expandListener = listener;
        return this;
    }
}
