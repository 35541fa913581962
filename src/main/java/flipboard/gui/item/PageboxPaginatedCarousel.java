/*
 * Shows a sidebar group as a titled carousel of pages, one page per item. The carousel component
 * is built with this view as its adapter, so it calls getView for each page. A group arrives
 * either directly through setPagebox or, when bindItem runs before any group is set, through bind,
 * which searches the section's sidebar groups for a carousel. The chosen group is kept in
 * sidebarGroup and used both for the title and to stamp each page's item. Taps on pages are passed
 * up to the enclosing SectionTabletView's fragment.
 */
package flipboard.gui.item;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.gui.CarouselView;
import flipboard.gui.FLImageView;
import flipboard.gui.section.SectionTabletView;
import flipboard.gui.section.scrolling.component.CarouselComponent;
import flipboard.gui.section.scrolling.component.CarouselComponent$ViewAdapter;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.service.Section;

import java.util.Collections;

/**
 * A pagebox shown as a carousel: the title of the sidebar group over pages that each show one of
 * its items (picture and title). Tapping a page opens that item's section.
 */
public class PageboxPaginatedCarousel extends LinearLayout
        implements PageboxView, CarouselComponent$ViewAdapter<FeedItem>, View.OnClickListener {
    final TextView titleView;
    final CarouselView carouselView;
    final CarouselComponent<FeedItem> carouselComponent;
    private SidebarGroup sidebarGroup;
    private FeedItem item;

    public PageboxPaginatedCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 12dp in pixels, for example 24 px at density 2, used on all four sides of the title.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTextColor(Color.BLACK);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        carouselView = new CarouselView(context);
        // A height of 0 with weight 1 lets the carousel take all the height left below the title.
        addView(carouselView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // The component is given this view as its adapter, so the carousel asks getView and
        // getItemViewType for its pages.
        carouselComponent = new CarouselComponent<>(carouselView, this);
    }

    /**
     * Shows the given carousel sidebar group, or with none, the section's first one.
     */
    public void bind(Section section, SidebarGroup group) {
        // The search runs only when no group was passed and the section has metadata with sidebar
        // groups. It takes the first group whose pagebox hints have the type "pageboxCarousel".
        if (group == null && section != null && section.meta != null && section.meta.sidebarGroups != null) {
            for (SidebarGroup candidate : section.meta.sidebarGroups) {
                SidebarGroup$RenderHints hints = candidate.getPageboxHints();
                if (hints != null && "pageboxCarousel".equals(hints.type)) {
                    group = candidate;
                    break;
                }
            }
        }
        // If no group was passed and none matched, the view keeps whatever it showed before.
        if (group != null) {
            setPagebox(group);
        }
    }

    @Override
    public void setPagebox(SidebarGroup sidebarGroup) {
        this.sidebarGroup = sidebarGroup;
        titleView.setText(sidebarGroup.title);
        // A null title removes the header line entirely (GONE), so the carousel moves up into its
        // space.
        titleView.setVisibility(sidebarGroup.title != null ? View.VISIBLE : View.GONE);
        // A group without items gets an empty list, so the component never receives null.
        carouselComponent.setItems(sidebarGroup.getItems() != null ? sidebarGroup.getItems()
                : Collections.<FeedItem>emptyList());
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        this.item = item;
        // The section is searched only while no group is set. Once one is set, later bindItem
        // calls keep showing it, even for another section.
        if (sidebarGroup == null) {
            bind(section, null);
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public View getView(FeedItem pageItem, int position, View convertView, ViewGroup parent) {
        // A new page is built on every call; convertView is never reused.
        FrameLayout page = new FrameLayout(getContext());
        FLImageView imageView = new FLImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImage(pageItem.getImage());
        page.addView(imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView title = new TextView(getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.WHITE);
        // A half-transparent black strip behind the white title keeps it readable over any
        // picture.
        title.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        title.setText(pageItem.title);
        page.addView(title, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        // These fields are written onto the shared item itself, and only when they are still
        // empty. The item then carries its group and carousel type to whoever handles the tap.
        if (pageItem.groupId == null && sidebarGroup != null) {
            pageItem.groupId = sidebarGroup.groupId;
        }
        if (pageItem.sidebarType == null) {
            pageItem.sidebarType = "pageboxCarousel";
        }
        // The tag hands the tapped item to the click handler, which receives the page view.
        page.setTag(pageItem);
        page.setOnClickListener(this);
        return page;
    }

    @Override
    public int getItemViewType(int position) {
        // Every page uses the same layout, so there is a single view type.
        return 0;
    }

    /**
     * Hands the tap to the section fragment whose pages show this carousel.
     */
    @Override
    public void onClick(View view) {
        // The walk climbs the view tree until it reaches a SectionTabletView. If the carousel is
        // not inside one, the tap does nothing.
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof SectionTabletView)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            ((SectionTabletView) parent).getFragment().onPageboxClick(view);
        }
    }
}
