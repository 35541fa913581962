/*
 * Shows the user's sections as a draggable grid of tiles with pull-to-refresh. populate copies the
 * user's list, drops a leading cover-stories entry and any section not shown in the table of
 * contents, appends a topic-picker tile when the locale allows it, and hands the result to the
 * grid; notify repeats this and refreshes on SECTIONS_CHANGED. Dragging a tile reorders the user's
 * sections, and dropping it on the side button removes it instead. touchInside, set by the touch
 * listener, tells the drag-end and move handlers which of the two happened. refresh requests
 * updates for the sections, and onResume repeats it after ten minutes.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.FLDynamicGridView$ViewAdapter;
import flipboard.service.Flap;
import flipboard.service.Flap$UpdateRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$SectionNavFrom;
import flipboard.util.ActivityUtil;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.List;

public class TocGridFragment extends FlipboardFragment implements SwipeRefreshLayout.OnRefreshListener, Observer {

    FLDynamicGridView gridView;
    ImageButton sideButton;

    SwipeRefreshLayout swipeRefresh;
    /**
     * True unless the topic locale is excluded. It controls both the extra picker tile and the
     * adapter's second view type.
     */
    boolean showTopicPicker;
    /**
     * Whether the current drag's touch point is over the side button; written by the touch
     * listener and read by the drag-end listener and onItemMoved.
     */
    boolean touchInside;
    /**
     * elapsedRealtime of the last refresh. It starts at 0, so the first onResume refreshes unless
     * the device booted less than ten minutes earlier.
     */
    private long lastRefreshTime;

    @Override
    public void notify(Object object, final Object message, Object arg) {
        // The sender is cast to User, so this observer must only be registered with users.
        final User user = (User) object;
        if ((User.Message) message == User.Message.SECTIONS_CHANGED) {
            FlipboardManager.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Repopulates from the sender's list, then starts a refresh that is not marked
                    // manual for the new set of sections.
                    populate(user.sections);
                    refresh(false);
                }
            });
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTopicPicker = !User.isTopicLocaleExcluded();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View contentView = View.inflate(context, R.layout.content_guide_list_fragment, null);
        sideButton = (ImageButton) contentView.findViewById(R.id.dark_button);
        gridView = (FLDynamicGridView) contentView.findViewById(R.id.grid);
        swipeRefresh = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refresh);
        // Giving all four progress colors the same brand color makes the spinner a single color.
        swipeRefresh.setColorScheme(R.color.brand_red, R.color.brand_red, R.color.brand_red, R.color.brand_red);
        swipeRefresh.setOnRefreshListener(this);
        gridView.setViewAdapter(new TocViewAdapter());
        gridView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_ENDED:
                        // At the end of a grid drag that finished over the side button, the button
                        // slides back and its normal image returns about 1250 ms later (1000 then
                        // 250). Otherwise the image is reset at once.
                        if (gridView.dragging) {
                            if (touchInside) {
                                sideButton.animate().translationX(0).setDuration(225);
                                FlipboardManager.instance.schedule(1000, new Runnable() {
                                    @Override
                                    public void run() {
                                        FlipboardManager.instance.schedule(250, new Runnable() {
                                            @Override
                                            public void run() {
                                                sideButton.setImageResource(R.drawable.hide_dark_left_edge);
                                            }
                                        });
                                    }
                                });
                            } else {
                                sideButton.setImageResource(R.drawable.hide_dark_left_edge);
                            }
                        }
                        break;
                }
                return false;
            }
        });
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gridView.dragging) {
                    boolean wasInside = touchInside;
                    // The button counts as hit when the touch is left of its right edge and
                    // strictly between its top and bottom. For example, a button spanning x 0–60
                    // and y 400–520 is hit at (30, 450) but not at (30, 530).
                    touchInside = event.getX() < sideButton.getRight() && event.getY() > sideButton.getTop() && event.getY() < sideButton.getBottom();
                    // The image changes only when the hit state flips, not on every move.
                    if (wasInside != touchInside) {
                        if (touchInside) {
                            sideButton.setImageResource(R.drawable.hide_dark_left_edge_active);
                        } else {
                            sideButton.setImageResource(R.drawable.hide_dark_left_edge);
                        }
                    }
                }
                // Returning false lets the grid handle the same touch for its dragging.
                return false;
            }
        });
        populate(FlipboardManager.instance.user.sections);
        // Registration here pairs with the removal in onDestroyView, so updates reach only a grid
        // that exists.
        FlipboardManager.instance.user.registerObserver(this);
        return contentView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        FlipboardManager.instance.user.removeObserver(this);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // 10 * 60 * 1000 = 600000 ms, so resuming refreshes only when more than ten minutes of
        // elapsed time have passed since the last refresh.
        if (SystemClock.elapsedRealtime() - lastRefreshTime > (10 * 60 * 1000)) {
            refresh(false);
        }
    }

    private void populate(List<Section> sections) {
        // Works on a copy so the removals below never change the user's own list.
        sections = new ArrayList<Section>(sections);
        // Index 0 is read before any check, so the list is expected to hold at least one section.
        Section firstSection = sections.get(0);
        // Dropping a leading cover-stories entry here is why onItemMoved skips it in sectionIndex.
        if (firstSection != null && firstSection.isCoverStories()) {
            sections.remove(0);
        }
        // sections followed without a place in the table of contents (shared with you) get no tile
        for (Section section : new ArrayList<Section>(sections)) {
            if (!section.shownInToc) {
                sections.remove(section);
            }
        }
        if (showTopicPicker) {
            // The picker pseudo-section is always added last. The adapter recognises it by a
            // tocSection.remoteid of "topic_picker" and gives it the second view type.
            Section section = new Section("topic_picker", null, null, null, true);
            section.tocSection.userid = FlipboardManager.instance.user.uid;
            sections.add(section);
        }
        gridView.setItems(sections);
    }

    /**
     * Asks for at most two items per section. manuallyTriggered is true only when the refresh
     * comes from a swipe.
     */
    final void refresh(boolean manuallyTriggered) {
        Flap$UpdateRequest request = FlipboardManager.instance.createUpdateRequest(FlipboardManager.instance.user, manuallyTriggered);
        request.itemLimit = 2;
        List<Section> sectionList = FlipboardManager.instance.user.sections;
        sectionList = new ArrayList<Section>(sectionList);
        // Loops over a copy of the user's list. Cover stories are skipped, but sections hidden
        // from the grid are still requested.
        for (Section section : sectionList) {
            if (!section.isCoverStories()) {
                request.addSection(section, null, null);
            }
        }
        // After 800 ms the swipe spinner is stopped if it is still showing, whether or not the
        // request has finished; the change is posted to the UI thread.
        FlipboardManager.instance.schedule(800, new Runnable() {
            @Override
            public void run() {
                if (swipeRefresh.isRefreshing()) {
                    FlipboardManager.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        swipeRefresh.setRefreshing(false);
                        }
                    });
                }
            }
        });
        request.enqueue();
        // The time is stamped when the request is queued, not when it completes, and onResume's
        // ten-minute check measures from this stamp.
        lastRefreshTime = SystemClock.elapsedRealtime();
    }

    @Override
    public final void onRefresh() {
        refresh(true);
    }

    private class TocViewAdapter implements FLDynamicGridView$ViewAdapter {

        public final int[] tileColors;

        private TocViewAdapter() {
            super();
            // Placeholder backgrounds, chosen by position in getView.
            tileColors = new int[]{R.drawable.tile_color_1, R.drawable.tile_color_2, R.drawable.tile_color_3, R.drawable.tile_color_4, R.drawable.tile_color_5};
        }

        @Override
        public final int getViewTypeCount() {
            // The picker tile gets its own recycling type only when it can appear in the grid.
            return showTopicPicker ? 2 : 1;
        }

        @Override
        public final int getItemViewType(Object o) {
            if (showTopicPicker) {
                Section section = (Section) o;
                // The remoteid null check comes first, so a section without a remoteid counts as
                // an ordinary tile.
                return section.tocSection.remoteid != null && section.tocSection.remoteid.equals("topic_picker") ? 1 : 0;
            } else {
                return 0;
            }
        }

        @Override
        public final View getView(int position, Object o, View contentView) {
            Section section = (Section) o;
            int type = getItemViewType(o);
            switch (type) {
                case 0:
                    TocGridTile gridTile = null;
                    // A new tile is inflated from toc_tile, while a recycled tile has its image
                    // cleared before it is reused.
                    if (contentView == null) {
                        gridTile = (TocGridTile) View.inflate(getActivity(), R.layout.toc_tile, null);
                    } else {
                        gridTile = (TocGridTile) contentView;
                        gridTile.image.clearImage();
                    }
                    // position % 4 cycles through the first four colors; for example, position 6
                    // gives 6 % 4 = 2, so tile_color_3.
                    gridTile.placeholder = tileColors[position % (tileColors.length - 1)];
                    // The placeholder is set before setSection so that updateView draws with the
                    // right color.
                    gridTile.setSection(section);
                    contentView = gridTile;
                    break;
                case 1:
                    // The picker tile has no data to bind, so a recycled view is returned as it
                    // is.
                    if (contentView == null) {
                        View topicView = View.inflate(getActivity(), R.layout.toc_topic_tile, null);
                        contentView = topicView;
                    }
                    break;
            }
            return contentView;
        }

        @Override
        public final void onItemClick(Object o) {
            // Clicks that arrive after the fragment has detached are ignored, since every branch
            // needs the activity.
            if (getActivity() == null) {
                return;
            }
            Section section = (Section) o;
            // A placeholder section leads to the login screen for its service instead of opening a
            // feed.
            if (section.meta.isPlaceHolder) {
                Intent intent = new Intent(getActivity(), ServiceLoginActivity.class);
                intent.putExtra("service", section.tocSection.service);
                intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginSocialPane");
                startActivity(intent);
            } else if (section.tocSection.remoteid != null && section.tocSection.remoteid.equals("topic_picker")) {
                startActivity(GenericFragmentActivity.createIntent(getActivity(), null, 11));
            } else {
                // TAB opens the section directly, and TOC hands it to the content drawer with
                // source and root-group arguments; any other style does nothing.
                FlipboardManager.RootScreenStyle rootScreenStyle = FlipboardManager.instance.getRootScreenStyle();
                if (rootScreenStyle == FlipboardManager.RootScreenStyle.TAB) {
                    ActivityUtil.openSection((FlipboardActivity) getActivity(), section, UsageEvent$SectionNavFrom.toc.toString());
                } else if (rootScreenStyle == FlipboardManager.RootScreenStyle.TOC) {
                    Bundle args = new Bundle();
                    args.putString("source", "contentGuide");
                    args.putString("rootGroupIdentifier", "profile");
                    ((ContentDrawerActivity) getActivity()).openSection(section, args);
                }
            }
        }

        @Override
        public final void onItemMoved(int from, Object draggedItem, int to, Object targetItem) {
            // Any move slides the side button left by its own width and restores its normal image
            // after 1250 ms.
            sideButton.animate().translationX(-sideButton.getWidth()).setDuration(225);
            FlipboardManager.instance.schedule(1000, new Runnable() {
                @Override
                public void run() {
                    FlipboardManager.instance.schedule(250, new Runnable() {
                        @Override
                        public void run() {
                            sideButton.setImageResource(R.drawable.hide_dark_left_edge);
                        }
                    });
                }
            });
            // grid positions skip the cover stories section at index 0
            if (touchInside) {
                // A drop over the side button removes the dragged tile's section, located through
                // sectionIndex, and clears touchInside so the next drag starts outside the button.
                FlipboardManager.instance.user.removeSection(FlipboardManager.instance.user.sections.get(sectionIndex(from)));
                touchInside = false;
            } else {
                // Otherwise both grid positions are turned into indices in the user's list and the
                // section is moved between them.
                FlipboardManager.instance.user.moveSection(sectionIndex(from), sectionIndex(to), false);
            }
        }

        /**
         * The index among the user's sections of the tile at the grid position; the sections
         * without a tile (cover stories first, those not shown in the table of contents) are
         * skipped. A position past the last tile gives the number of sections.
         */
        private int sectionIndex(int position) {
            List<Section> sections = FlipboardManager.instance.user.sections;
            for (int i = 1; i < sections.size(); i++) {
                // The && short-circuits, so position counts down only on shown sections. With
                // sections [cover, A, hidden B, C] and position 1, A brings it to 0, B is skipped,
                // and C matches, so 3 is returned.
                if (sections.get(i).shownInToc && position-- == 0) {
                    return i;
                }
            }
            return sections.size();
        }

        @Override
        public final boolean canDrag(Object o) {
            // Only section tiles can be dragged; the picker tile stays in place.
            return getItemViewType(o) == 0;
        }
    }
}
