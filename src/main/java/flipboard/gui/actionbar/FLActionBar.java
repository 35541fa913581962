/*
 * Horizontal bar built once in setup and rebuilt by refresh whenever a setting, the menu or the
 * activity changes; refresh reads the flags, the button style and the menu's items, and decides
 * per item whether it becomes a button in the bar or a row of the overflow popup. The menu holds a
 * back reference to the bar through its actionBar field, which setMenu keeps current. The
 * activity, taken from the context or from attachToActivity, handles the home button, supplies a
 * default title, prepares the overflow and receives its selections.
 */
package flipboard.gui.actionbar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

import flipboard.app.R;
import flipboard.gui.FLCameleonImageView;
import flipboard.gui.FLTextView;

/**
 * Bar at the top of a screen or under an item: an optional home (up) button and title on the left,
 * the buttons of its FLActionBarMenu on the right, and an overflow button listing the other items.
 */
public class FLActionBar extends LinearLayout {

    /**
     * Colors of the bar's buttons: dark on a light bar, light on a dark bar, small gray in lists.
     */
    public enum FLActionBarButtonStyle {
        /**
         * The color is used for the home and overflow icons, the title text and any menu button
         * whose item has no style of its own.
         */
        NORMAL(0xff333333), INVERTED(0xffffffff), SMALL_GRAY(0xff999999);

        final int color;

        FLActionBarButtonStyle(int color) {
            this.color = color;
        }
    }

    private FLCameleonImageView homeButton;
    private FLTextView titleView;
    private LinearLayout menuContainer;
    private FLCameleonImageView overflowButton;
    private PopupMenu overflowPopup;
    private FLActionBarMenu menu;
    /**
     * May stay null when the context is not an Activity and attachToActivity is never called;
     * every use checks for null.
     */
    private Activity activity;
    /**
     * False by default, so the home button and title stay hidden until configure or setTitle turns
     * them on.
     */
    private boolean showHomeButton;
    private boolean showTitle;
    private boolean inverted;
    FLActionBarButtonStyle buttonStyle = FLActionBarButtonStyle.NORMAL;
    private FLActionBar$HomeButtonStyle homeButtonStyle = FLActionBar$HomeButtonStyle.REGULAR;

    public FLActionBar(Context context) {
        super(context);
        setup();
    }

    public FLActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    /**
     * Builds the bar's own views once: home button, title, menu area and overflow button.
     */
    public void setup() {
        // Both constructors call this; a non-null menu container marks it as done, so further
        // calls return at once.
        if (menuContainer != null) {
            return;
        }
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Context context = getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        homeButton = new FLCameleonImageView(context);
        homeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no activity, a tap on home does nothing.
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        addView(homeButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleView = new FLTextView(context);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 lets the title take the space left over, pushing the menu and
        // overflow to the right edge.
        addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        menuContainer = new LinearLayout(context);
        menuContainer.setOrientation(HORIZONTAL);
        menuContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        addView(menuContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overflowButton = new FLCameleonImageView(context);
        overflowButton.setImageResource(R.drawable.action_bar_overflow);
        overflowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverflow();
            }
        });
        addView(overflowButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refresh();
    }

    /**
     * Chooses whether the home button and the activity's title are shown.
     */
    public void configure(boolean showHomeButton, boolean showTitle) {
        this.showHomeButton = showHomeButton;
        this.showTitle = showTitle;
        refresh();
    }

    /**
     * The bar reports taps on its home button to the activity and takes its title from it.
     */
    public void attachToActivity(Activity activity, CharSequence title) {
        this.activity = activity;
        if (title != null) {
            // A null title keeps the current text; refresh may then fill an empty title from the
            // activity.
            titleView.setText(title);
        }
        refresh();
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // A null title hides the title view; any non-null text, even empty, shows it.
        showTitle = title != null;
        refresh();
    }

    public void setHomeButtonStyle(FLActionBar$HomeButtonStyle style) {
        homeButtonStyle = style;
        refresh();
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
        // Overrides any style set by setButtonStyle; a later setButtonStyle wins in turn, while
        // isInverted keeps its value.
        buttonStyle = inverted ? FLActionBarButtonStyle.INVERTED : FLActionBarButtonStyle.NORMAL;
        refresh();
    }

    public boolean isInverted() {
        return inverted;
    }

    public void setButtonStyle(FLActionBarButtonStyle style) {
        buttonStyle = style;
        refresh();
    }

    public void setMenuPadding(int left, int top, int right, int bottom) {
        // Padding is not part of refresh, so it is kept across rebuilds.
        menuContainer.setPadding(left, top, right, bottom);
    }

    public void setMenu(FLActionBarMenu menu) {
        if (this.menu != null) {
            // The old menu loses its link to this bar before the new one gets it.
            this.menu.actionBar = null;
        }
        this.menu = menu;
        if (menu != null) {
            menu.actionBar = this;
        }
        refresh();
    }

    public FLActionBarMenu getMenu() {
        return menu;
    }

    /**
     * Lays out the buttons again from the menu's items and the bar's settings.
     */
    public void refresh() {
        // Does nothing until setup has built the views.
        if (menuContainer == null) {
            return;
        }
        homeButton.setVisibility(showHomeButton ? VISIBLE : GONE);
        homeButton.setImageResource(homeButtonStyle == FLActionBar$HomeButtonStyle.CLOSE ? R.drawable.action_bar_close : R.drawable.action_bar_back);
        homeButton.defaultColor = buttonStyle.color;
        homeButton.hasDefaultColor = true;
        overflowButton.defaultColor = buttonStyle.color;
        overflowButton.hasDefaultColor = true;
        // Fills the title from the activity only while the title is shown and still empty, so text
        // set earlier is kept.
        if (showTitle && activity != null && titleView.getText().length() == 0 && activity.getTitle() != null) {
            titleView.setText(activity.getTitle());
        }
        titleView.setTextColor(buttonStyle.color);
        // INVISIBLE rather than GONE keeps the title's weighted space, so the menu stays
        // right-aligned.
        titleView.setVisibility(showTitle ? VISIBLE : INVISIBLE);
        // The menu area is rebuilt from scratch on every call.
        menuContainer.removeAllViews();
        boolean hasOverflow = false;
        if (menu != null) {
            for (FLActionBarMenuItem item : menu.items) {
                // Hidden items appear neither in the bar nor in the overflow.
                if (!item.isVisible()) {
                    continue;
                }
                if (isInBar(item)) {
                    View button = item.getActionView();
                    // A view may have only one parent, and the action view can still sit in this
                    // container or elsewhere, so it is detached before addView.
                    if (button.getParent() instanceof ViewGroup) {
                        ((ViewGroup) button.getParent()).removeView(button);
                    }
                    button.setSelected(item.isToggled());
                    if (button instanceof FLCameleonImageView) {
                        FLCameleonImageView iconButton = (FLCameleonImageView) button;
                        // An item's own style beats the bar's, e.g. SMALL_GRAY on one item while
                        // the bar is INVERTED.
                        iconButton.defaultColor = (item.buttonStyle != null ? item.buttonStyle : buttonStyle).color;
                        iconButton.hasDefaultColor = true;
                        iconButton.setChecked(item.isToggled());
                    } else if (button instanceof FLTextView && item.actionView == button) {
                        ((FLTextView) button).setTextColor((item.buttonStyle != null ? item.buttonStyle : buttonStyle).color);
                    }
                    // Disabled items still get a button, with enabled set to false.
                    button.setEnabled(item.isEnabled());
                    menuContainer.addView(button, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    // Any visible item that is not a button makes the overflow button appear.
                    hasOverflow = true;
                }
            }
        }
        overflowButton.setVisibility(hasOverflow ? VISIBLE : GONE);
    }

    private static boolean isInBar(FLActionBarMenuItem item) {
        // An item marked for the overflow goes there unless it has its own action view; otherwise
        // an action view, showAsButton, or ALWAYS or IF_ROOM puts it in the bar. E.g. showAsAction
        // NEVER with neither flag goes to the overflow, and IF_ROOM is shown without any check of
        // the space.
        if (item.showInOverflow && item.actionView == null) {
            return false;
        }
        int show = item.getShowAsAction();
        return item.actionView != null || item.showAsButton
                || (show & (MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_IF_ROOM)) != 0;
    }

    /**
     * Lists the items that are not buttons in a popup, once the activity has prepared them as its
     * options menu; picking one runs it.
     */
    void showOverflow() {
        if (menu == null) {
            return;
        }
        if (activity != null) {
            // The activity's panel preparation runs on this menu before the items are read, so
            // changes it makes show in the popup.
            activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        }
        // A new popup is built on each open and kept so dismissOverflow can close it.
        overflowPopup = new PopupMenu(getContext(), overflowButton);
        final List<FLActionBarMenuItem> overflowItems = new ArrayList<>();
        for (FLActionBarMenuItem item : menu.items) {
            if (item.isVisible() && !isInBar(item)) {
                // The popup item id is the index into overflowItems, which the click handler uses
                // to find the item.
                overflowPopup.getMenu().add(0, overflowItems.size(), 0, item.getTitle()).setEnabled(item.isEnabled());
                overflowItems.add(item);
            }
        }
        overflowPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem popupItem) {
                FLActionBarMenuItem item = overflowItems.get(popupItem.getItemId());
                // The item's own invoke comes first; only when it does not handle the pick does
                // the activity's onOptionsItemSelected run, and with no activity the pick counts
                // as unhandled.
                if (item.invoke()) {
                    return true;
                }
                return activity != null && activity.onOptionsItemSelected(item);
            }
        });
        overflowPopup.show();
    }

    void dismissOverflow() {
        // Does nothing when no popup was opened or it was already dismissed here.
        if (overflowPopup != null) {
            overflowPopup.dismiss();
            overflowPopup = null;
        }
    }
}
