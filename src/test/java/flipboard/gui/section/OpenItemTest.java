/*
 * Checks that tapping an item in a section's flip view starts DetailActivity for a result. The
 * intent must carry the section id, the tapped item and the ids of the section's items. The test
 * also checks that the result returned from detail turns the section to the page of the item read
 * last. The detail activity is built from the captured intent, and its result is handed back by
 * hand through receiveResult, as the framework would do on return.
 */
package flipboard.gui.section;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import flipboard.activities.DetailActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.app.AppTestBase;
import flipboard.app.R;
import flipboard.gui.item.ItemView;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OpenItemTest extends AppTestBase {
    @Test
    public void itemOpensInDetailAndTheSectionTurnsToTheItemReadLast() {
        signIn("ada@reader.example", "ada-reads-42");
        // the labs setting that lets the detail view flip on to the section's other items
        manager().sharedPreferences.edit().putBoolean("detail_to_detail_on_phone", true).commit();
        Section section = manager().user.findSection("flipboard/topic%2Ftechnology");
        SectionTabletActivity activity = Robolectric.buildActivity(SectionTabletActivity.class,
                Section.createIntent(app(), section.tocSection.remoteid, null)).setup().get();
        SectionFragment fragment = (SectionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        final SectionTabletView flipper = (SectionTabletView) fragment.getFlipTransitionViews();
        // Waits until the flip view holds more than three pages before it reads the first one.
        waitFor("pages", new Condition() {
            public boolean holds() {
                return flipper.getNumberOfPages() > 3;
            }
        });

        List<ItemView> onFirstPage = new ArrayList<>();
        // The range [0, 1) collects the item views of page 0 only.
        flipper.collectItemViewsInRange(0, 1, onFirstPage);
        String opened = onFirstPage.get(0).getItem().id;
        ((View) onFirstPage.get(0)).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(20034, detail.requestCode);
        assertEquals(section.tocSection.remoteid, detail.intent.getStringExtra("sid"));
        assertEquals(opened, detail.intent.getStringExtra("extra_current_item"));
        List<String> ids = Arrays.asList(detail.intent.getStringArrayExtra("extra_item_ids"));
        assertTrue(ids.contains(opened));

        // the reader flips on in the detail view to the last item and comes back
        final String later = ids.get(ids.size() - 1);
        // The page counter lives in an array so the lambda can change it. Each poll moves it on by
        // one and wraps it modulo the page count, so the wait walks the pages in a circle until
        // one holds the last id. With 5 pages, the polls look at pages 1, 2, 3, 4, 0, 1 and so on.
        final int[] page = {0};
        waitFor("the page of the last item", () -> SectionReaderTest.ids(flipper, ++page[0] % flipper.getNumberOfPages()).contains(later));
        int laterPage = page[0] % flipper.getNumberOfPages();
        // The target must lie past page 0, otherwise the next assertion would pass even if the
        // result moved nothing.
        assertTrue(laterPage > 0);
        DetailActivity reader = Robolectric.buildActivity(DetailActivity.class, detail.intent).setup().get();
        ((android.support.v4.view.ViewPager) reader.findViewById(R.id.pager)).setCurrentItem(ids.indexOf(later), false);
        reader.finish();
        shadowOf(activity).receiveResult(detail.intent, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        assertEquals(laterPage, flipper.getCurrentViewIndex());

        // a result naming no item of the section leaves the page as it is
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().putExtra("extra_result_item_id", "no-such-item"));
        assertEquals(laterPage, flipper.getCurrentViewIndex());
    }
}
