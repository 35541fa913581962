/*
 * Builds and lays out one page of a section. A caller constructs it with a group and section, sets
 * style flags through the setters, adds item views, then calls setup, which binds them through
 * refresh, and finishSetup, which picks colours, configures the action bar and shows or hides the
 * title. Measuring and layout place the header at the top, the title below it, and each item view
 * in its template area through itemFrame. onShown adds the page's item count to a shared counter
 * once. onSidebarChanged and setAudioState push later changes into views that already exist.
 */
package flipboard.gui.section;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.FLActionBarMenu;
import flipboard.gui.item.AudioItemViewBase;
import flipboard.gui.item.ItemView;
import flipboard.gui.item.PageboxView;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate$Area;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.service.Section;
import flipboard.service.audio.FLAudioManager$AudioState;
import flipboard.service.audio.Song;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One page of a section: a header with the action bar and, optionally, the section's title, and
 * the item views of its group laid out in the areas of the group's template.
 */
public class SectionPage extends ViewGroup {
    /**
     * Sidebar items past this many get no row in fillPagebox.
     */
    static final int MAX_PAGEBOX_ROWS = 6;
    /**
     * The view at index i shows group item i (see itemForView) and fills template area i (see
     * itemFrame).
     */
    public final List<View> itemViews = new ArrayList<>();
    public final SectionHeaderView contentItem;
    public Group group;
    public Section section;
    public boolean isFullBleed;
    public boolean overlayActionBar;
    public boolean isAlbumPage;
    final TextView titleView;
    SectionScrubber scrubber;
    /**
     * Supplied from outside; onShown adds this page's item count to it.
     */
    private AtomicInteger itemDisplayedCounter;
    private boolean inverted;
    private boolean isImagePage;
    private boolean isVideoPage;
    private boolean isSectionTilePage;
    private boolean isAudioPage;
    private boolean chromeHidden;
    private boolean showSectionHeader;
    private boolean publicControls;
    private boolean topicStyle;
    private boolean darkCover;
    private boolean openedFromThirdParty;
    /**
     * Makes sure onShown adds to the counter only once per page.
     */
    private boolean counted;
    /**
     * Six density-independent pixels converted to pixels, for example 12 at a density of 2. Item
     * frames are inset by it unless full bleed.
     */
    private final int gutter;

    public SectionPage(Context context, Group group, Section section) {
        super(context);
        this.group = group;
        this.section = section;
        gutter = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        // Inflated without a parent and then added as the page's first child, so it is laid out by
        // this page's own onLayout.
        contentItem = (SectionHeaderView) View.inflate(context, R.layout.section_header, null);
        addView(contentItem);
        titleView = new TextView(context);
        titleView.setId(R.id.section_title_button);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        titleView.setPadding(gutter * 2, gutter, gutter * 2, gutter);
        // Stays hidden until finishSetup decides whether the section title is shown.
        titleView.setVisibility(View.GONE);
        addView(titleView);
    }

    public void setItemDisplayedCounter(AtomicInteger counter) {
        itemDisplayedCounter = counter;
    }

    /**
     * Sets light text on a dark page, and returns whether the items should use their large style.
     */
    public boolean setInverted(boolean inverted) {
        // Returns the argument unchanged.
        this.inverted = inverted;
        return inverted;
    }

    public boolean isInverted() {
        return inverted;
    }

    public void setIsImagePage(boolean isImagePage) {
        this.isImagePage = isImagePage;
    }

    public void setIsVideoPage(boolean isVideoPage) {
        this.isVideoPage = isVideoPage;
    }

    public void setIsSectionTilePage(boolean isSectionTilePage) {
        this.isSectionTilePage = isSectionTilePage;
    }

    public void setIsAudioPage(boolean isAudioPage) {
        this.isAudioPage = isAudioPage;
    }

    public void setIsOpenedFromThirdParty(boolean openedFromThirdParty) {
        this.openedFromThirdParty = openedFromThirdParty;
    }

    public void setScrubber(SectionScrubber scrubber) {
        this.scrubber = scrubber;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public void setSectionHeader(Section section) {
        this.section = section;
        showSectionHeader = true;
        contentItem.setItem(section);
    }

    public void showPublicControls() {
        publicControls = true;
    }

    public void setTopicStyle() {
        topicStyle = true;
    }

    public void setDarkCover() {
        // Also forces inverted, so isInverted reports true after a dark cover is set.
        darkCover = true;
        inverted = true;
    }

    public void applyFirstPageStyle() {
        // Replaces any earlier header choice, turning the header off when no section is set.
        showSectionHeader = section != null;
    }

    public void hideChrome() {
        chromeHidden = true;
    }

    /**
     * Adds the view of the next item; item views go below the header, so the header stays on top
     * of full-bleed items.
     */
    public void addItemView(View itemView) {
        itemViews.add(itemView);
        // Each new item goes at the index equal to the number of items before it, ahead of the
        // header and title. For example, the header starts at 0 and the title at 1; the first item
        // is added at 0 and the second at 1, which leaves the header at 2 and the title at 3, so
        // both are drawn after every item.
        addView(itemView, itemViews.size() - 1);
    }

    public void replaceItemView(View oldView, View newView) {
        // A view that is not one of this page's item views is ignored.
        int index = itemViews.indexOf(oldView);
        if (index < 0) {
            return;
        }
        itemViews.set(index, newView);
        // The new view takes the old view's list slot and child index, so it keeps the same
        // template area and drawing order.
        int childIndex = indexOfChild(oldView);
        removeView(oldView);
        addView(newView, childIndex);
    }

    /**
     * The item a view of this page shows: the group's item for its slot, or for a type the
     * section cannot show, the first item referring to it.
     */
    FeedItem itemForView(int index) {
        // Gives null when there are more item views than group items, so those views are left
        // unbound.
        if (group == null || group.items == null || index >= group.items.size()) {
            return null;
        }
        FeedItem item = group.items.get(index);
        // The type is lowercased before it is checked against SectionFragment.sectionItemTypes.
        // The item is swapped only when it has at least one referring item, otherwise it is
        // returned as is.
        if (item.type != null && !SectionFragment.sectionItemTypes.contains(item.type.toLowerCase())
                && item.referredByItems != null && !item.referredByItems.isEmpty()) {
            item = item.referredByItems.get(0);
        }
        return item;
    }

    public void setup() {
        refresh();
    }

    /**
     * Binds every item view to its item again.
     */
    public void refresh() {
        for (int i = 0; i < itemViews.size(); i++) {
            View view = itemViews.get(i);
            // Views that already contain a hidden-item message are left alone, so a later refresh
            // does not rebind them.
            if (view.findViewById(R.id.item_hidden_message) != null) {
                continue;
            }
            FeedItem item = itemForView(i);
            // A PageboxView is handed the whole sidebar group, whatever its slot's item is.
            if (view instanceof PageboxView && group != null && group.sidebarGroup != null) {
                ((PageboxView) view).setPagebox(group.sidebarGroup);
            } else if (!(view instanceof ItemView) && view instanceof ViewGroup && item != null
                    && "pagebox".equals(item.type) && group.sidebarGroup != null) {
                fillPagebox((ViewGroup) view, group.sidebarGroup);
            }
            // A view can match both a pagebox branch above and this one, and is then filled and
            // also bound.
            if (view instanceof ItemView && item != null) {
                ((ItemView) view).bindItem(section, item);
            }
        }
        requestLayout();
    }

    /**
     * Fills a plain pagebox container with the sidebar group's title and a row for each of its
     * items; a tap on a row opens that item's section.
     */
    void fillPagebox(ViewGroup container, SidebarGroup sidebarGroup) {
        // Existing children are removed first, so another refresh rebuilds the list and does not
        // append to it.
        container.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (12 * density);
        list.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTextColor(Color.BLACK);
        title.setText(sidebarGroup.title);
        list.addView(title);
        SidebarGroup$RenderHints hints = sidebarGroup.getPageboxHints();
        List<FeedItem> items = sidebarGroup.getItems();
        int imageSize = (int) (56 * density);
        // Stops at MAX_PAGEBOX_ROWS or at the end of the list. A null item list leaves only the
        // title.
        for (int i = 0; items != null && i < items.size() && i < MAX_PAGEBOX_ROWS; i++) {
            FeedItem item = items.get(i);
            // The missing group id and sidebar type are written into the item objects themselves,
            // so they remain on those items after this call.
            if (item.groupId == null) {
                item.groupId = sidebarGroup.groupId;
            }
            if (item.sidebarType == null && hints != null) {
                item.sidebarType = hints.type;
            }
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, padding / 2, 0, padding / 2);
            FLImageView image = new FLImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImage(item.getImage());
            row.addView(image, new LinearLayout.LayoutParams(imageSize, imageSize));
            TextView name = new TextView(getContext());
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name.setTextColor(Color.DKGRAY);
            name.setPadding(padding, 0, 0, 0);
            name.setText(item.title);
            row.addView(name);
            // The row carries its item as its tag; SectionPage$1 passes the tapped row to the
            // fragment's onPageboxClick.
            row.setTag(item);
            row.setOnClickListener(new SectionPage$1(this));
            list.addView(row);
        }
        container.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void finishSetup() {
        // Dark when inverted or a dark cover is set, or when an image or video page is full bleed.
        // For example, a full-bleed video page gets a black background and an inverted action bar.
        boolean dark = inverted || darkCover || ((isImagePage || isVideoPage) && isFullBleed);
        setBackgroundColor(dark ? Color.BLACK : isSectionTilePage ? Color.rgb(0xf2, 0xf2, 0xf2) : Color.WHITE);
        if (chromeHidden) {
            // Only the header is hidden here. The title is hidden further down, because its check
            // also requires chrome not to be hidden.
            contentItem.setVisibility(View.GONE);
        }
        FLActionBar actionBar = contentItem.getActionBar();
        if (actionBar != null) {
            actionBar.setInverted(dark);
            // With no section and not opened from a third party, the first argument is false.
            actionBar.configure(openedFromThirdParty || (section != null && !section.isCoverStories()), true);
            // The bar shows the section's title only when the separate title view is not used for
            // it.
            actionBar.setTitle(section != null && !showSectionHeader ? section.getDisplayTitle() : null);
            // the section's fragment puts its options items in the bar's overflow, shown or not
            if (actionBar.getMenu() == null && getContext() instanceof FragmentActivity) {
                FLActionBarMenu menu = new FLActionBarMenu(getContext());
                // The menu is built only while the bar has none. Fragments are matched to this
                // page by section identity (==), and every match adds its items to the same menu.
                for (Fragment fragment : ((FragmentActivity) getContext()).getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof SectionFragment && ((SectionFragment) fragment).section == section) {
                        fragment.onCreateOptionsMenu(menu, ((Activity) getContext()).getMenuInflater());
                    }
                }
                actionBar.setMenu(menu);
            }
        }
        if (showSectionHeader && section != null && !chromeHidden) {
            String title = section.getDisplayTitle();
            // Topic-style titles are uppercased with the default locale.
            titleView.setText(topicStyle && title != null ? title.toUpperCase() : title);
            titleView.setTextColor(dark ? Color.WHITE : Color.BLACK);
            // The tag is set on dark pages and cleared on light ones, so a page that turns light
            // again loses it.
            titleView.setTag(dark ? "use_white_icons" : null);
            titleView.setVisibility(title != null ? View.VISIBLE : View.GONE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // The content description is set even when the title view stays hidden.
        if (publicControls && section != null) {
            titleView.setContentDescription(section.getDisplayTitle());
        }
        requestLayout();
    }

    public void onShown() {
        if (!counted && itemDisplayedCounter != null) {
            counted = true;
            // Every item view counts, including ones left unbound or showing a hidden-item
            // message.
            itemDisplayedCounter.addAndGet(itemViews.size());
        }
    }

    public void onSidebarChanged() {
        // Only pages whose group has a sidebar rebind; the others keep their views as they are.
        if (group != null && group.sidebarGroup != null) {
            refresh();
        }
    }

    public void setAudioState(FLAudioManager$AudioState state, Song song) {
        // Pages not marked as audio ignore audio state changes, even if they hold audio item
        // views.
        if (!isAudioPage) {
            return;
        }
        for (View view : itemViews) {
            if (view instanceof AudioItemViewBase) {
                ((AudioItemViewBase) view).setAudioState(state, song);
            }
        }
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private List<SectionPageTemplate$Area> areas() {
        // Null when there is no group or template, which makes itemFrame give every item the whole
        // content area.
        return group != null && group.template != null ? group.template.getAreas(isPortrait()) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The header and title may take any height up to the page's height, at the full width.
        int unspecified = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (contentItem.getVisibility() != View.GONE) {
            contentItem.measure(exactWidth, unspecified);
        }
        if (titleView.getVisibility() != View.GONE) {
            titleView.measure(exactWidth, unspecified);
        }
        int[] frame = new int[4];
        for (int i = 0; i < itemViews.size(); i++) {
            View view = itemViews.get(i);
            if (view.getVisibility() != View.GONE) {
                // Each item view is measured to exactly the frame it will be laid out in, so
                // measuring and layout agree.
                itemFrame(i, width, height, frame);
                view.measure(MeasureSpec.makeMeasureSpec(frame[2] - frame[0], MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(frame[3] - frame[1], MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int top = 0;
        if (contentItem.getVisibility() != View.GONE) {
            // The header always sits at the top, even when items overlap it because of
            // overlayActionBar or full bleed.
            contentItem.layout(0, 0, width, contentItem.getMeasuredHeight());
            top = contentItem.getMeasuredHeight();
        }
        if (titleView.getVisibility() != View.GONE) {
            titleView.layout(0, top, width, top + titleView.getMeasuredHeight());
        }
        int[] frame = new int[4];
        for (int i = 0; i < itemViews.size(); i++) {
            View view = itemViews.get(i);
            if (view.getVisibility() != View.GONE) {
                itemFrame(i, width, height, frame);
                view.layout(frame[0], frame[1], frame[2], frame[3]);
            }
        }
    }

    /**
     * The frame (left, top, right, bottom) of the i-th item view: its template area within the
     * space left by the header, the title and the scrubber, less a gutter unless full bleed.
     */
    private void itemFrame(int index, int width, int height, int[] frame) {
        int top = 0;
        // The header's height is reserved only when items neither overlay the action bar nor bleed
        // to the edges. A visible title always takes its height.
        if (!overlayActionBar && !isFullBleed && contentItem.getVisibility() != View.GONE) {
            top += contentItem.getMeasuredHeight();
        }
        if (titleView.getVisibility() != View.GONE) {
            top += titleView.getMeasuredHeight();
        }
        int bottom = height;
        // The scrubber's current height is kept free at the bottom except on full-bleed pages.
        if (scrubber != null && !isFullBleed) {
            bottom -= scrubber.getHeight();
        }
        int pad = isFullBleed ? 0 : gutter;
        int left = pad;
        int right = width - pad;
        top += pad;
        // The bottom never rises above the top, so an area's height cannot be negative.
        bottom = Math.max(top, bottom - pad);
        List<SectionPageTemplate$Area> areas = areas();
        if (areas != null && index < areas.size()) {
            SectionPageTemplate$Area area = areas.get(index);
            boolean portrait = isPortrait();
            int contentWidth = right - left;
            int contentHeight = bottom - top;
            // Template coordinates are fractions of the content box. For example, width 1000,
            // height 800, header 100, scrubber 60 and gutter 12 give a box from (12, 112) to (988,
            // 728). An area at x 0.5, y 0, width 0.5, height 1 then maps to the frame 506, 112,
            // 988, 728.
            int x = left + (int) (area.getX(portrait) * contentWidth);
            int y = top + (int) (area.getY(portrait) * contentHeight);
            int w = (int) (area.getWidth(portrait) * contentWidth);
            int h = (int) (area.getHeight(portrait) * contentHeight);
            int inset = isFullBleed ? 0 : gutter / 2;
            // The half-gutter inset applies only on edges inside the content box, so areas that
            // touch the box's edge keep the outer gutter alone and neighbouring areas end up a
            // full gutter apart.
            frame[0] = x + (x > left ? inset : 0);
            frame[1] = y + (y > top ? inset : 0);
            frame[2] = Math.max(frame[0], x + w - (x + w < right ? inset : 0));
            frame[3] = Math.max(frame[1], y + h - (y + h < bottom ? inset : 0));
        } else {
            // Items with no template area fill the whole content box.
            frame[0] = left;
            frame[1] = top;
            frame[2] = right;
            frame[3] = bottom;
        }
    }
}
