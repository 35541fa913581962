/*
 * Checks that a section feed gets an ad page and that the ad's impression and click reach the test
 * server. The test finds the first SectionAdPage among the flip view's pages and flips to it to
 * report an impression. It then clicks the ad's button to report a click and open its link.
 * count() tallies the server's recorded events. Each check compares the count with one taken just
 * before the action, so events recorded earlier do not satisfy it.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.view.View;

import flap.server.FlapServer;
import flipboard.activities.SectionTabletActivity;
import flipboard.app.AppTestBase;
import flipboard.app.R;
import flipboard.model.Ad;
import flipboard.service.Section;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SectionAdsTest extends AppTestBase {
    @Test
    public void adIsPlacedAsAPageAndItsImpressionAndClickAreReported() {
        signIn("ada@reader.example", "ada-reads-42");
        Section section = manager().user.findSection("flipboard/topic%2Ftechnology");
        SectionTabletActivity activity = Robolectric.buildActivity(SectionTabletActivity.class,
                Section.createIntent(app(), section.tocSection.remoteid, null)).setup().get();
        SectionFragment fragment = (SectionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        final SectionTabletView flipper = (SectionTabletView) fragment.getFlipTransitionViews();
        // -1 means no ad page has been found. The loop stops at the first SectionAdPage, because
        // the loop condition ends once the index is 0 or more.
        final int[] adIndex = {-1};
        waitFor("ad page", new Condition() {
            public boolean holds() {
                for (int i = 0; i < flipper.getNumberOfPages() && adIndex[0] < 0; i++) {
                    adIndex[0] = flipper.getPageView(i) instanceof SectionAdPage ? i : -1;
                }
                return adIndex[0] >= 0;
            }
        });
        SectionAdPage page = (SectionAdPage) flipper.getPageView(adIndex[0]);
        final Ad ad = page.getAd();
        assertTrue(ad.impression_value.startsWith("imp:"));
        // At least one ad query carried this section's feed id.
        assertTrue(count("ad_query", "feed_id", section.tocSection.remoteid) > 0);

        // The baseline is taken before the flip, so the wait detects a new impression and not one
        // recorded while the pages were built.
        final int impressions = count("ad_impression", "impression_value", ad.impression_value);
        flipper.flipTo(adIndex[0]);
        waitFor("impression", new Condition() {
            public boolean holds() {
                return count("ad_impression", "impression_value", ad.impression_value) > impressions;
            }
        });

        ArrayList<View> buttons = new ArrayList<>();
        page.findViewsWithText(buttons, ad.button_info.text, View.FIND_VIEWS_WITH_TEXT);
        // The asset is chosen for the flip view's width and height, and its click_value is the one
        // the click event must carry.
        final String clickValue = ad.getBestAssetToDisplay(flipper.getWidth(), flipper.getHeight(), true).click_value;
        final int clicks = count("ad_click", "click_value", clickValue);
        buttons.get(0).performClick();
        waitFor("click", new Condition() {
            public boolean holds() {
                return count("ad_click", "click_value", clickValue) > clicks;
            }
        });
        // The click also opens the button's url with ACTION_VIEW.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(ad.button_info.url, opened.getDataString());
    }

    /**
     * Counts the recorded events of this kind whose named param equals value. An event without the
     * param gives null and is not counted, but value itself must not be null.
     */
    int count(String kind, String param, String value) {
        int n = 0;
        for (FlapServer.Event event : server().events(kind)) {
            n += value.equals(event.params.get(param)) ? 1 : 0;
        }
        return n;
    }
}
