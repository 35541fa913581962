/*
 * Drives each tile of the magazine grid. It picks a view type, builds or refills the tile view,
 * routes taps to the component's selectedListener, decides which tiles may be dragged and reports
 * moves to FlipboardManager. Items are Magazine objects, or FeedItem objects when the component's
 * feedItemMode is set, plus the CreateNewMagazineTile marker. It reads the component's activity,
 * gridView, editable and feedItemMode fields on every call, so changes to them take effect on the
 * next bind or click.
 */
package flipboard.gui.section.scrolling.component;

import android.view.View;
import android.widget.AbsListView;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLDynamicGridView$ViewAdapter;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;

class MagazineGridComponent$MagazineTileViewAdapter implements FLDynamicGridView$ViewAdapter {
    final MagazineGridComponent component;

    MagazineGridComponent$MagazineTileViewAdapter(MagazineGridComponent component) {
        this.component = component;
    }

    @Override
    public final int getViewTypeCount() {
        return 2; // new magazine + custom tiles
    }

    @Override
    public final int getItemViewType(Object item) {
        // Only the create tile is type 1; magazines and feed items both get type 0.
        return item instanceof MagazineGridComponent$CreateNewMagazineTile ? 1 : 0;
    }

    @Override
    public final void onItemClick(Object item) {
        // In feed-item mode every item is cast to FeedItem, so the item list must hold only feed
        // items then.
        if (component.feedItemMode) {
            FeedItem feedItem = (FeedItem) item;
            component.selectedListener.onItemSelected(feedItem);
        } else {
            switch (getItemViewType(item)) {
                case 1:
                    component.selectedListener.onNewMagazineSelected();
                    break;

                default:
                    Magazine magazine = (Magazine) item;
                    component.selectedListener.onMagazineSelected(magazine);
                    break;
            }
        }
    }

    @Override
    public final boolean canDrag(Object item) {
        boolean canMove = false;
        // Only type-0 magazine tiles can move; feed items, dummy magazines and the create tile
        // stay in place.
        if (getItemViewType(item) == 0 && !component.feedItemMode) {
            Magazine magazine = (Magazine) item;
            if (!magazine.isDummyMagazine) {
                // A magazine without an author is one the user just made, as getView reads it too.
                String userid = magazine.author != null ? magazine.author.userid : null;
                // Example: a magazine by another user gives false, while one with no author, or
                // one whose author has the current user's uid, gives true.
                canMove = userid == null || FlipboardManager.instance.user.uid.equals(userid);
            }
        }
        return canMove;
    }

    @Override
    public final void onItemMoved(int originPosition, Object originItem, int targetPosition, Object targetItem) {
        String target = ((Magazine) originItem).magazineTarget;
        // A null targetItem gives a null targetAfter; both items are taken to be Magazine objects.
        String targetAfter = targetItem == null ? null : ((Magazine) targetItem).magazineTarget;
        FlipboardManager flipboardManager = FlipboardManager.instance;
        flipboardManager.moveMagazine(flipboardManager.user, target, targetAfter, new MagazineGridComponent$MagazineTileViewAdapter$1(this));
    }

    @Override
    public final View getView(int position, Object item, View convertView) {
        View view;
        // The view type decides the layout, so convertView is expected to come from a tile of the
        // same type.
        switch (getItemViewType(item)) {

            case 1:
                if (convertView == null) {
                    view = View.inflate(component.activity, R.layout.magazine_tile_create, null);

                    int width = component.gridView.getColumnWidthSafe();
                    // Tiles are one column wide and 1.25 times as tall: a 200 px column gives a
                    // 250 px tile.
                    view.setLayoutParams(new AbsListView.LayoutParams(width, (int) (width / 0.8F)));
                } else {
                    view = convertView;
                }
                break;

            default:
                MagazineGridComponent$MagazineTileHolder holder;

                if (convertView == null) {
                    view = View.inflate(component.activity, R.layout.magazine_tile, null);
                    holder = new MagazineGridComponent$MagazineTileHolder(component);
                    ButterKnife.inject(holder, view);

                    int width = component.gridView.getColumnWidthSafe();
                    view.setLayoutParams(new AbsListView.LayoutParams(width, (int) (width / 0.8F)));
                    view.setTag(holder);
                } else {
                    view = convertView;
                    // A recycled tile still shows the previous item's image, title and labels, so
                    // these are cleared before the tile is refilled.
                    holder = (MagazineGridComponent$MagazineTileHolder) view.getTag();

                    holder.imageView.clearImage();

                    holder.titleView.setText("");
                    holder.iconView.setImageResource(0);
                    holder.iconView.setVisibility(View.GONE);
                    holder.typeView.setVisibility(View.GONE);
                }

                if (component.feedItemMode) {
                    FeedItem feedItem = (FeedItem) item;
                    // Each bind copies the component's editable flag onto the image view.
                    holder.imageView.editable = component.editable;
                    holder.imageView.setImage(feedItem.getImage());

                    holder.titleView.setText(feedItem.getTitle());

                    // Feed items get only an image and a title; the icon and type label stay as
                    // the reset above left them.
                    break; // no more UI to set up
                }
                Magazine magazine = (Magazine) item;
                holder.imageView.editable = component.editable;
                if (magazine.isDummyMagazine) {
                    // Dummy magazines show their default drawable as the background with no
                    // placeholder; real ones load their image over a placeholder colour.
                    holder.imageView.setBackgroundResource(magazine.defaultMagazineDrawableId);
                    holder.imageView.setPlaceholder(null);
                } else {
                    holder.imageView.setImage(magazine.image);
                    holder.imageView.setPlaceholder(component.activity.getResources().getDrawable(R.color.magazine_tile_placeholder));
                }

                holder.titleView.setText(magazine.title);


                FlipboardManager flipboardManager = FlipboardManager.instance;
                String currentUserId = flipboardManager.user.uid;
                // Private magazines get the lock label. Other magazines get the following label
                // when another user wrote them, and magazines that are the user's own or have no
                // author get no label.
                if (!magazine.isMagazineVisible()) {
                    holder.iconView.setImageResource(R.drawable.magazine_tile_lock);
                    holder.iconView.setVisibility(View.VISIBLE);

                    holder.typeView.setText(R.string.magazine_tile_private);
                    holder.typeView.setVisibility(View.VISIBLE);

                } else if (magazine.author != null && !magazine.author.userid.equals(currentUserId)) {
                    holder.iconView.setImageResource(R.drawable.magazine_tile_following);
                    holder.iconView.setVisibility(View.VISIBLE);

                    holder.typeView.setText(R.string.magazine_tile_following);
                    holder.typeView.setVisibility(View.VISIBLE);
                }

                break;
        }
        return view;
    }
}
