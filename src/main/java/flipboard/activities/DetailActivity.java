/*
 * Opens in one of three modes. A URL shows a web view; an image URL shows an image view. Otherwise
 * items are gathered into a ViewPager, with the current item always kept in the list. Only in
 * pager mode are page changes tracked, the item is reported as entered and exited, and finish
 * hands back the last item, the time spent, the flip count and the ad page count.
 */
package flipboard.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLWebView;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.FLActionBarMenu;
import flipboard.gui.item.FlipmagDetailViewTablet;
import flipboard.gui.item.ImageDetailTabletView;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragment$DetailAcititySnapshotMessage;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$CommonEventData;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.util.VideoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads items one page each: the items of "extra_item_ids" of the section "sid" (or just
 * "extra_current_item"), opened on "extra_current_item", to flip through sideways. A web page
 * ("detail_open_url", "flipmag_show_html") or an image ("detail_image_url") is shown alone. The
 * result names the item the user was on ("extra_result_item_id"), so the section can turn to it.
 */
public class DetailActivity extends FeedActivity implements ViewPager.OnPageChangeListener {
    /**
     * The section page the detail view was opened from, drawn by the section; shown behind the
     * pages until they are drawn.
     */
    public static Bitmap screenshot;

    /**
     * Page order: the items found from extra_item_ids, with the current item put first when it was
     * not among them. No item appears twice.
     */
    final List<FeedItem> items = new ArrayList<>();
    ViewPager pager;
    FLActionBar actionBar;
    /**
     * Counts page changes since opening. It feeds the result, the ad page count and the exit
     * event.
     */
    private int flipCount;
    /**
     * -1 means the caller gave no count, and then none is returned.
     */
    private int pagesSinceLastAd = -1;
    private String contentDiscoverySource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Drawing the section's screenshot as the window background shows the old page until the
        // new content is drawn.
        if (screenshot != null) {
            getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), screenshot));
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        actionBar = new FLActionBar(this);
        actionBar.configure(true, false);
        root.addView(actionBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.action_bar_height)));
        // Height 0 with weight 1 gives the content all the space below the action bar.
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);

        // detail_open_url takes precedence over flipmag_show_html, and any URL beats an image URL.
        String url = intent.getStringExtra("detail_open_url");
        if (url == null) {
            url = intent.getStringExtra("flipmag_show_html");
        }
        String imageUrl = intent.getStringExtra("detail_image_url");
        // In the web and image modes pager stays null. finish then returns no result and onDestroy
        // reports no exit.
        if (url != null) {
            FLWebView webView = new FLWebView(this);
            webView.loadUrl(url);
            root.addView(webView, contentParams);
        } else if (imageUrl != null) {
            FLImageView imageView = new FLImageView(this);
            imageView.setImage(imageUrl);
            root.addView(imageView, contentParams);
        } else {
            String[] ids = intent.getStringArrayExtra("extra_item_ids");
            if (section != null && ids != null) {
                // Ids the section cannot find are skipped, as are repeated items, so items has no
                // duplicates.
                for (String id : ids) {
                    FeedItem found = section.findItemById(id);
                    if (found != null && !items.contains(found)) {
                        items.add(found);
                    }
                }
            }
            if (item != null && !items.contains(item)) {
                items.add(0, item);
            }
            // Nothing to show: the screen closes before any pager or view is set.
            if (items.isEmpty()) {
                finish();
                return;
            }
            // With no current item given, the first found item becomes current.
            if (item == null) {
                item = items.get(0);
            }
            pagesSinceLastAd = intent.getIntExtra("pages_since_last_ad", -1);
            Bundle source = intent.getBundleExtra("extra_content_discovery_from_source");
            if (source != null) {
                contentDiscoverySource = source.getString("source");
            }
            pager = new ViewPager(this);
            pager.setId(R.id.pager);
            pager.setAdapter(new DetailActivity$ItemPagerAdapter(this));
            // No animation, so the pager opens directly on the current item.
            pager.setCurrentItem(items.indexOf(item), false);
            pager.setOnPageChangeListener(this);
            root.addView(pager, contentParams);
            showItemActions();
            trackItemEntered(item, section, contentDiscoverySource);
        }
        setContentView(root);
        setSupportActionBar(actionBar);
    }

    /**
     * The like, flip and share buttons of the item shown.
     */
    private void showItemActions() {
        FLActionBarMenu menu = new FLActionBarMenu(this);
        if (section != null) {
            menu.addItemActions(this, section, item, FLActionBar.FLActionBarButtonStyle.NORMAL, true, item);
        }
        actionBar.setMenu(menu);
    }

    @Override
    public void onPageSelected(int position) {
        // Tracks the shown item so the actions, result and exit event refer to it. Each selection
        // counts as one flip, even when going back.
        item = items.get(position);
        flipCount++;
        showItemActions();
        // The section draws the page of this item, for the way back.
        if (section != null && SectionFragment.bus != null) {
            // Reports the section and item only when a bus exists; with no section there is
            // nothing to report.
            SectionFragment.bus.post(new SectionFragment$DetailAcititySnapshotMessage(section.tocSection.remoteid, item.id));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private long timeSpentNow() {
        // When resumeTime is positive, the time since then is added; timeSpent 5000 plus a resume
        // 2000 ms ago gives 7000.
        return resumeTime > 0 ? timeSpent + System.currentTimeMillis() - resumeTime : timeSpent;
    }

    /**
     * The page of an item: the flipmag article of a magazine item, the picture of an image or
     * video item, else the item itself.
     */
    View createItemView(FeedItem feedItem) {
        // A magazine URL takes precedence even when the item is also an image or video.
        if (feedItem.sourceMagazineURL != null) {
            return new FlipmagDetailViewTablet(this, feedItem);
        }
        if (feedItem.isImage() || feedItem.isVideo()) {
            ImageDetailTabletView view = (ImageDetailTabletView) View.inflate(this, R.layout.image_detail_tablet_view, null);
            view.setItem(feedItem);
            return view;
        }
        return new DetailActivity$ItemPage(this, feedItem);
    }

    /**
     * The play button of a video item's page, tagged with the item.
     */
    public void onPlayVideoClicked(View button) {
        // The button's tag must hold the FeedItem. The section id is passed when there is a
        // section and null otherwise.
        VideoUtil.playVideo(this, (FeedItem) button.getTag(), section != null ? section.tocSection.remoteid : null, false);
    }

    @Override
    public String getItemType() {
        return "item";
    }

    @Override
    public void finish() {
        // Only the pager mode gives a result. If the screen closes without one, the caller gets
        // the default canceled result.
        if (pager != null && item != null) {
            Intent data = new Intent();
            data.putExtra("extra_result_item_id", item.id);
            data.putExtra("extra_result_active_time", timeSpentNow());
            data.putExtra("usage_intent_extra_flipcount", flipCount);
            data.putExtra("extra_result_is_flipmag", item.sourceMagazineURL != null);
            if (pagesSinceLastAd >= 0) {
                // Adds this visit's flips to the count that came in; 3 pages since the last ad
                // plus 2 flips returns 5.
                data.putExtra("pages_since_last_ad", pagesSinceLastAd + flipCount);
            }
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Runs once per screen, with the last item shown and the total time so far.
        if (pager != null && item != null) {
            trackItemExited(item, section, items.size(), flipCount, timeSpentNow(), contentDiscoverySource);
        }
        super.onDestroy();
    }

    /**
     * Reports that the item was opened; source is where the reader came from.
     */
    public static void trackItemEntered(FeedItem item, Section section, String source) {
        // Nothing is reported for a null item. A null section or source just leaves that field out
        // or null.
        if (item == null) {
            return;
        }
        UsageEvent event = new UsageEvent(UsageEvent$EventAction.enter, UsageEvent$EventCategory.item);
        event.set(UsageEvent$CommonEventData.item_id, item.id);
        event.set(UsageEvent$CommonEventData.item_type, item.type);
        if (section != null) {
            event.set(UsageEvent$CommonEventData.section_id, section.tocSection.remoteid);
        }
        event.set(UsageEvent$CommonEventData.nav_from, source);
        event.submit();
    }

    /**
     * Reports that the item was left, after timeSpent milliseconds and flipCount flips among
     * numberItems items.
     */
    public static void trackItemExited(FeedItem item, Section section, int numberItems, int flipCount, long timeSpent, String source) {
        if (item == null) {
            return;
        }
        UsageEvent event = new UsageEvent(UsageEvent$EventAction.exit, UsageEvent$EventCategory.item);
        event.set(UsageEvent$CommonEventData.item_id, item.id);
        event.set(UsageEvent$CommonEventData.item_type, item.type);
        if (section != null) {
            event.set(UsageEvent$CommonEventData.section_id, section.tocSection.remoteid);
        }
        event.set(UsageEvent$CommonEventData.number_items, numberItems);
        event.set(UsageEvent$CommonEventData.flip_count, flipCount);
        event.set(UsageEvent$CommonEventData.time_spent, timeSpent);
        event.set(UsageEvent$CommonEventData.nav_from, source);
        event.submit();
    }
}
