/*
 * Keeps one list of ContentDrawerListItem rows, filled by setItems, addItems or addItem, and at
 * most one trailing LoadingItem managed by addLoadingIndicator and removeLoadingIndicator. getView
 * picks a builder from getItemViewType: headers become plain caps text, the loading row a centered
 * spinner, and every other item one shared row layout whose parts are shown or hidden on each
 * bind. The editing flag and the user's followed sections and magazines decide which buttons a row
 * shows. Every change calls notifyDataSetChanged so the list redraws.
 */
package flipboard.gui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.ConfigSection;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemBase;
import flipboard.model.ContentDrawerListItemSection;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the content guide and notification lists: group headers, sections, services, folders and
 * notifications, each with its title and description (and icon or avatar where it has one), plus a
 * loading row while more items are fetched.
 */
public class ContentDrawerListItemAdapter<T extends ContentDrawerListItem> extends BaseAdapter implements EditableAdapter {

    /**
     * Item types that get their own view layout; every other type shares layout 0.
     */
    static final int TYPE_HEADER = 1;
    static final int TYPE_NOTIFICATION = 11;
    static final int TYPE_LOADING = 12;
    /**
     * Must exceed every value getItemViewType returns (0, 1, 11 and 12), since the list uses those
     * values to index its recycle bins.
     */
    static final int VIEW_TYPE_COUNT = 16;

    final FlipboardActivity activity;
    /**
     * setItems copies the caller's items into this list, so later changes to the caller's list are
     * not seen here.
     */
    private final List<ContentDrawerListItem> items = new ArrayList<>();
    private boolean editing;

    /**
     * Row shown at the end of the list while the next page loads.
     */
    static final class LoadingItem extends ContentDrawerListItemBase {
        @Override
        public int getItemType() {
            return TYPE_LOADING;
        }
    }

    public ContentDrawerListItemAdapter(FlipboardActivity activity) {
        this.activity = activity;
    }

    public void setItems(List<? extends ContentDrawerListItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends a page of items, replacing the loading row.
     */
    public void addItems(List<? extends ContentDrawerListItem> newItems) {
        // The spinner is dropped first, so the new page takes its place at the end instead of
        // landing after it.
        removeLoadingIndicator();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public void addItem(ContentDrawerListItem item) {
        removeLoadingIndicator();
        items.add(item);
        notifyDataSetChanged();
    }

    public void removeItem(ContentDrawerListItem item) {
        // Items are matched by equals; an item not in the list changes nothing and triggers no
        // redraw.
        if (items.remove(item)) {
            notifyDataSetChanged();
        }
    }

    public void addLoadingIndicator() {
        // Only the last row is checked, so a second call adds no second spinner.
        if (items.isEmpty() || !(items.get(items.size() - 1) instanceof LoadingItem)) {
            items.add(new LoadingItem());
            notifyDataSetChanged();
        }
    }

    public void removeLoadingIndicator() {
        // A LoadingItem anywhere other than last is left in place.
        if (!items.isEmpty() && items.get(items.size() - 1) instanceof LoadingItem) {
            items.remove(items.size() - 1);
            notifyDataSetChanged();
        }
    }

    public List<ContentDrawerListItem> getItems() {
        // Returns the live list, not a copy; a caller that changes it has to call
        // notifyDataSetChanged itself.
        return items;
    }

    @Override
    public void setEditing(boolean editing) {
        this.editing = editing;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ContentDrawerListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names a row only until the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row kind except header, loading and notification folds into 0, and these rows
        // share the itemView layout built without the notification settings.
        int type = items.get(position).getItemType();
        if (type == TYPE_HEADER || type == TYPE_LOADING || type == TYPE_NOTIFICATION) {
            return type;
        }
        return 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Headers and the loading row can't be selected, so the per-row answer comes from
        // isEnabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int type = getItemViewType(position);
        // Example: a header is never enabled, while a section row is enabled unless its item
        // reports isDisabled.
        return type != TYPE_HEADER && type != TYPE_LOADING && !items.get(position).isDisabled();
    }

    private int dp(float value) {
        // Converts dp to pixels at the screen's density and rounds; at density 2, dp(16) gives 32.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics()));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentDrawerListItem item = items.get(position);
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                return headerView(item, convertView);
            case TYPE_LOADING:
                return loadingView(convertView);
            case TYPE_NOTIFICATION:
                return itemView(item, convertView, true);
            default:
                return itemView(item, convertView, false);
        }
    }

    private View headerView(ContentDrawerListItem item, View convertView) {
        // The cast holds because the list hands back only views built for the same view type, here
        // a header.
        FLTextView view = (FLTextView) convertView;
        if (view == null) {
            view = new FLTextView(activity);
            view.setAllCaps(true);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            view.setTextColor(0xff8c8c8c);
            view.setPadding(dp(16), dp(16), dp(16), dp(6));
        }
        view.setText(item.getTitle());
        return view;
    }

    private View loadingView(View convertView) {
        if (convertView != null) {
            // The spinner row carries no item data, so a recycled one is returned unchanged.
            return convertView;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(0, dp(12), 0, dp(12));
        layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        layout.addView(new FLBusyView(activity), new LinearLayout.LayoutParams(dp(32), dp(32)));
        return layout;
    }

    /**
     * The views of a row: icon or avatar, title over description, in the content drawer the add
     * button of a section not followed or the remove button of an own magazine, and a drag handle
     * while editing.
     */
    static final class RowHolder {
        FLImageView icon;
        FLTextView title;
        FLTextView description;
        FLTextView add;
        FLTextView remove;
        FLTextView handle;
    }

    private FLTextView rowButton(int text, View.OnClickListener listener) {
        FLTextView button = new FLTextView(activity);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setTextColor(0xffc00000);
        button.setPadding(dp(12), dp(8), 0, dp(8));
        button.setOnClickListener(listener);
        return button;
    }

    private View itemView(ContentDrawerListItem item, View convertView, boolean notification) {
        RowHolder holder;
        // A new row builds every part once and keeps them in a RowHolder tag; a recycled row
        // reuses those parts, so all per-item state below must be set again on each bind.
        if (convertView == null) {
            Context context = activity;
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinimumHeight(dp(56));
            row.setPadding(dp(16), dp(8), dp(16), dp(8));
            holder = new RowHolder();
            holder.icon = new FLImageView(context);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(36), dp(36));
            iconParams.rightMargin = dp(12);
            row.addView(holder.icon, iconParams);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            holder.title = new FLTextView(context);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.title.setTextColor(0xff222222);
            // This is fixed when the row is built: notification rows allow three title lines and
            // others one. That is why notifications need their own view type, so the two kinds are
            // never recycled into each other.
            holder.title.setMaxLines(notification ? 3 : 1);
            texts.addView(holder.title);
            holder.description = new FLTextView(context);
            holder.description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.description.setTextColor(0xff8c8c8c);
            holder.description.setMaxLines(2);
            texts.addView(holder.description);
            row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            // The cast runs only on a tap, and this button is visible only when the activity is a
            // ContentDrawerActivity (see canAdd below). The same holds for remove.
            holder.add = rowButton(R.string.button_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ContentDrawerActivity) activity).onAddSectionClicked(v);
                }
            });
            row.addView(holder.add);
            holder.remove = rowButton(R.string.remove, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ContentDrawerActivity) activity).onRemoveButtonClicked(v);
                }
            });
            row.addView(holder.remove);
            holder.handle = new FLTextView(context);
            // Shown only while editing, and only for items whose canEdit is true.
            holder.handle.setText("\u2261");
            holder.handle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            holder.handle.setTextColor(0xff8c8c8c);
            holder.handle.setPadding(dp(12), 0, 0, 0);
            row.addView(holder.handle);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        String title;
        String description;
        // A recycled row may still hold the previous item's picture, so the icon is cleared and
        // hidden before checking whether this item has one.
        holder.icon.clearImage();
        holder.icon.setVisibility(View.GONE);
        if (notification) {
            // Notification rows hold FeedItem objects. The plain text, or failing that the title,
            // fills the title line; the author's name and image become the description and the
            // icon.
            FeedItem feedItem = (FeedItem) item;
            title = feedItem.getPlainText();
            if (title == null) {
                title = feedItem.getTitle();
            }
            description = feedItem.authorDisplayName;
            if (feedItem.authorImage != null) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImage(feedItem.authorImage);
            }
        } else {
            // Falls back to the name when there is no title. A ConfigService icon is preferred
            // over a section's image URL.
            title = item.getTitle() != null ? item.getTitle() : item.getName();
            description = item.getDescription();
            if (item instanceof ConfigService && ((ConfigService) item).getIcon() != null) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImage(((ConfigService) item).getIcon());
            } else if (item instanceof ContentDrawerListItemSection && ((ContentDrawerListItemSection) item).imageURL != null) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImage(((ContentDrawerListItemSection) item).imageURL);
            }
        }
        holder.title.setText(title);
        holder.description.setText(description);
        holder.description.setVisibility(description != null && description.length() > 0 ? View.VISIBLE : View.GONE);
        boolean ownMagazine = false;
        boolean canAdd = false;
        // Only leaf rows (no children) in the content drawer can get an add or remove button;
        // notification rows never do.
        if (!notification && activity instanceof ContentDrawerActivity && item.getChildren() == null) {
            User user = FlipboardManager.instance.user;
            String target = item instanceof ConfigSection ? ((ConfigSection) item).magazineTarget : null;
            ownMagazine = target != null && user.getMagazine(target) != null;
            String remoteId = Section.remoteIdOf(item);
            Section followed = remoteId != null ? user.findSection(remoteId) : null;
            // Example: a ConfigSection whose magazineTarget the user owns shows remove and not
            // add. A row with a remote id that findSection doesn't return, or that returns a
            // section not followed, shows add. A row without a remote id shows neither.
            canAdd = !ownMagazine && remoteId != null && (followed == null || !followed.isFollowed());
        }
        // Tags are reset on every bind; otherwise recycled buttons would carry the previous row's
        // item.
        holder.add.setTag(item);
        holder.add.setVisibility(canAdd ? View.VISIBLE : View.GONE);
        holder.remove.setTag(item);
        holder.remove.setVisibility(ownMagazine ? View.VISIBLE : View.GONE);
        holder.handle.setVisibility(editing && item.canEdit() ? View.VISIBLE : View.GONE);
        // Alpha must also be reset on each bind, because a recycled row may have been dimmed.
        convertView.setAlpha(item.isDisabled() ? 0.5f : 1f);
        return convertView;
    }
}
