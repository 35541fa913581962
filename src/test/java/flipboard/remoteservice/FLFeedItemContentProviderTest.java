/*
 * Reads the cover stories section's stored items back through the feed-items content provider. The
 * provider is registered with Robolectric, the section fetches new items, and once the fetch has
 * ended the rows for one category and content type are compared with the section's items. Queries
 * pass category, language, country and content type as selection arguments; another category or
 * content type gives an empty cursor.
 */
package flipboard.remoteservice;

import android.database.Cursor;

import flipboard.app.AppTestBase;
import flipboard.model.FeedItem;
import flipboard.service.Section;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FLFeedItemContentProviderTest extends AppTestBase {
    @Test
    public void queryGivesTheStoredItemsOfTheCategory() {
        Robolectric.setupContentProvider(FLFeedItemContentProvider.class, "flipboard.remoteservice.feeds");
        final Section cover = manager().user.coverStoriesSection;
        cover.fetchNew(true, null, null);
        // the fetch has ended (its items stored) and the library's feed names are loaded
        waitFor("cover stories fetched and stored", new Condition() {
            public boolean holds() {
                return cover.hasItems() && !cover.inProgress.get() && count("news", "TEXT") > 0;
            }
        });

        Cursor cursor = query("news", "TEXT");
        FeedItem first = cover.getItems().get(0);
        // One row per item of the section.
        assertEquals(cover.getItems().size(), cursor.getCount());
        // Rows come back in the section's item order, so the first row is compared with the first
        // item.
        assertTrue(cursor.moveToFirst());
        assertEquals(first.id, cursor.getString(cursor.getColumnIndex("_id")));
        // The title column holds the stripped title, and the author column holds the publisher.
        assertEquals(first.getStrippedTitle(), cursor.getString(cursor.getColumnIndex("title")));
        assertEquals(first.publisher, cursor.getString(cursor.getColumnIndex("author")));
        // The time column holds dateCreated as text, so it is compared through String.valueOf.
        assertEquals(String.valueOf(first.dateCreated), cursor.getString(cursor.getColumnIndex("time")));
        cursor.close();

        assertEquals(0, count("news", "VIDEO"));
        assertEquals(0, count("gardening", "TEXT"));
    }

    private Cursor query(String category, String contentType) {
        // Projection, selection and sort order are null; the filter comes from the selection
        // arguments, in the order category, language, country, content type, with language and
        // country fixed at en and us.
        return app().getContentResolver().query(FLFeedItemContentProvider.feedItemsUri, null, null,
                new String[]{category, "en", "us", contentType}, null);
    }

    private int count(String category, String contentType) {
        // Closed in finally, so each count releases its cursor even if getCount throws.
        Cursor cursor = query(category, contentType);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
