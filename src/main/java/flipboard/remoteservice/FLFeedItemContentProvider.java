/*
 * Serves cached feed items to other apps as read-only cursor rows. A client queries the feed-items
 * URI with four selection arguments: category id, language, country and content type. These are
 * mapped through RemoteServiceUtil.getSectionId to a section remote id. The stored sections are
 * then scanned for the one whose descriptor carries that id, and its items from the item cache are
 * filtered by content type and copied into a MatrixCursor. A bad or missing argument yields an
 * empty cursor rather than an error; only an unrecognised URI throws, and insert, update and
 * delete change nothing.
 */
package flipboard.remoteservice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import flipboard.io.ItemCache;
import flipboard.json.JsonSerializationWrapper;
import flipboard.json.TypeDescriptor;
import flipboard.model.FeedItem;
import flipboard.model.TocSection;
import flipboard.service.DatabaseHandler;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class FLFeedItemContentProvider extends ContentProvider {

    // The incoming URI matches the FeedItems URI pattern
    private static final int FEED_ITEMS = 1;

    // The incoming URI matches the Feed ID URI pattern
    private static final int FEED_ITEM_ID = 2;

    private static final String AUTHORITY = "flipboard.remoteservice.feeds";
    /**
     * Clients query this URI; its authority must be one registered with uriMatcher below, or query
     * and getType throw.
     */
    public static final Uri feedItemsUri = Uri.parse("content://" + AUTHORITY + "/feeditems");

    public static final Log contentLog = Log.getLog("Content provider");

    /**
     * Kinds of items a library client asks for; the lower-case name is part of the feed key.
     */
    public enum ContentType {
        /**
         * Values are parsed with valueOf from the fourth selection argument, so clients must send
         * exactly "TEXT" or "AUDIO" in upper case.
         */
        TEXT, AUDIO
    }

    /**
     * A UriMatcher instance. Stores patterns/constants to redirect to specific content URIs.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    // Initialize content URIs
    static {
        uriMatcher.addURI(AUTHORITY, "feeditems", FEED_ITEMS);
        // The .china and .debug authorities map to the same list pattern, so list queries work
        // under every variant; the single-item pattern is registered only for the base authority.
        uriMatcher.addURI(AUTHORITY + ".china", "feeditems", FEED_ITEMS);
        uriMatcher.addURI(AUTHORITY + ".debug", "feeditems", FEED_ITEMS);
        // The "#" wildcard is a number; here it represents the feed ID.
        uriMatcher.addURI(AUTHORITY, "feeditems/#", FEED_ITEM_ID);
    }

    @Override
    public boolean onCreate() {
        // Nothing is set up here, because every query reads shared FlipboardManager state at call
        // time.
        return true;
    }

    /*
     * Implements query URI
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        /*
        A cursor consists of a set of rows and columns. Each column contains a specific type of data, and the rows
        contain the values for each column. If a query does not match any rows in the database, the content provider
        returns a cursor instance for which the Cursor.getCount() method returns 0 (an empty cursor). An empty cursor
         is returned rather than a null reference so that implementations using the provider can attempt to access column
          field names, avoiding exceptions caused by a null reference.
         */
        String query;
        // Column order must match the order of values in addItemRow, and every value is stored as
        // a string, including the time.
        String[] COLUMN_NAMES = new String[] {
                "_id",
                "title",
                "text",
                "author",
                "type",
                "sourceurl",
                "pagekey",
                "time"
        };
        final MatrixCursor cursor = new MatrixCursor(COLUMN_NAMES);

        switch (uriMatcher.match(uri)) {
            case FEED_ITEM_ID:
                // single items are not looked up, the cursor stays empty
                query = null;
                break;
            case FEED_ITEMS:
                // read the items of all stored sections
                query = "SELECT items, descriptor FROM sections";
                break;
            default:
                //content not available
                throw new IllegalArgumentException("Unknown URI");
        }

        // The chosen SQL is copied into a final local so the local handler class can read it; for
        // single-item URIs it stays null and no lookup runs.
        final String sql = query;
        // All four arguments must be present and non-null, for example {"news", "en", "US",
        // "AUDIO"}; otherwise only a log line is written and the empty cursor is returned.
        if (selectionArgs != null && selectionArgs.length == 4 && selectionArgs[0] != null && selectionArgs[1] != null && selectionArgs[2] != null && selectionArgs[3]!= null) {
            ContentType contentType;
            Locale locale;
            final String libraryCategoryId = selectionArgs[0];
            final String libraryLanguage = selectionArgs[1];
            final String libraryCountry = selectionArgs[2];
            try {
                // valueOf is case-sensitive: "audio" throws, the exception is logged, and the
                // empty cursor is returned.
                contentType = ContentType.valueOf(selectionArgs[3]);
            } catch (IllegalArgumentException illegalArgument) {
                Log.main.logException(illegalArgument);
                return cursor;
            }
            try {
                locale = new Locale(libraryLanguage, libraryCountry);
            } catch (Exception e) {
                Log.main.logException(e);
                return cursor;
            }
            // getSectionId gives null when the feeds file is not loaded or has no entry for the
            // key, and then no database task runs and the cursor stays empty.
            final String remoteId = RemoteServiceUtil.getSectionId(libraryCategoryId, locale, contentType);
            if (remoteId != null && sql != null) {
                // the handler's own cursor field hides the local name inside it
                final MatrixCursor itemsCursor = cursor;
                // Walks every row of the sections query, decodes each descriptor blob as a
                // TocSection, and stops at the first section whose remote id equals remoteId,
                // adding that section's matching items as rows.
                class ItemsDBHandler extends DatabaseHandler {

                    @Override
                    public void run() {
                        try {
                            rawQuery(sql, new String[0]);
                            // When dbCursor is null there is nothing to scan, and the cursor stays
                            // empty.
                            if (!(dbCursor == null)) {
                                dbCursor.moveToFirst();
                                while (!dbCursor.isAfterLast()) {
                                    byte[] descriptorBytes = getBlob("descriptor");
                                    if (descriptorBytes != null) {
                                        TocSection sectionDescriptor = JsonSerializationWrapper.fromBytes(descriptorBytes, TocSection.class);
                                        // The remote id is checked for null first because equals
                                        // is called on it.
                                        if ((sectionDescriptor.remoteid != null) && sectionDescriptor.remoteid.equals(remoteId)) {

                                            // the items column is cleared: a section's items are kept in the item cache
                                            List<FeedItem> items = ItemCache.loadSection(new Section(sectionDescriptor));
                                            if (!items.isEmpty()) {
                                                Iterator<FeedItem> it = items.iterator();
                                                while (it.hasNext()) {
                                                    FeedItem item = it.next();
                                                    // TEXT keeps only "post" items that have non-empty
                                                    // full text or a non-empty stripped excerpt, and
                                                    // AUDIO keeps only "audio" items; any other
                                                    // combination of type and content type is dropped
                                                    // without a log line.
                                                    if (contentType == ContentType.TEXT && item.type.equals("post")) {
                                                        if ((item.fullText != null && item.fullText.length() > 0) || item.getStrippedExcerptText() != null && item.getStrippedExcerptText().length() > 0) {
                                                            addItemRow(item);
                                                        } else {
                                                            contentLog.log("Text item without text, skipping", new Object[0]);
                                                        }
                                                    } else if (contentType == ContentType.AUDIO && item.type.equals("audio")) {
                                                        // An audio item with no URL of its own is replaced
                                                        // by its first inline item when that one has a URL,
                                                        // so the row then describes the inline item,
                                                        // including its id and title.
                                                        if (item.audioURL == null && item.inlineItems != null && item.inlineItems.size() > 0 && item.inlineItems.get(0).audioURL != null) {
                                                            item = item.inlineItems.get(0);
                                                        }
                                                        if (item.audioURL != null) {
                                                            addItemRow(item);
                                                        } else {
                                                            contentLog.log("Audio item without a URL, skipping", new Object[0]);
                                                        }
                                                    }
                                                }
                                            }
                                            // Only the first section with a matching remote id is
                                            // read; later rows are never examined.
                                            break;
                                        }
                                    }
                                    dbCursor.moveToNext();
                                }
                            }
                        } catch (Exception e) {
                            // Any exception, such as a descriptor that fails to parse, is logged,
                            // and rows added before it stay in the cursor.
                            contentLog.logError(e);
                        }
                    }

                    private void addItemRow(FeedItem item) {
                        // Full text is preferred; the excerpt is used only when fullText is null,
                        // so an empty but non-null fullText is written as an empty string.
                        String text = item.fullText == null ? item.getStrippedExcerptText() : item.fullText;
                        itemsCursor.addRow(new String[]{item.id, item.getStrippedTitle(), text, item.publisher, contentType.name(), item.sourceURL, item.getPageKey(), String.valueOf(item.dateCreated)});
                    }
                }
                ItemsDBHandler dbHandler = new ItemsDBHandler();
                // The handler gets the table name "sections", and its results reach the caller
                // only through the rows it adds to itemsCursor.
                FlipboardManager.instance.runDatabaseTask("sections", dbHandler);
            }
        } else {
            contentLog.log("Invalid selection parameters - selection parameters are required", new Object[0]);
        }
        return cursor;
    }


    /*
     * Returns the content-provider-style MIME types of the various types accessible
     * by this content provider.
     */
    @Override
    public String getType(Uri uri) {

        // Chooses the MIME type based on the incoming URI pattern
        switch (uriMatcher.match(uri)) {

            // List URIs under any of the three authorities get the directory type.
            case FEED_ITEMS:

                // The pattern is for all feed items, returns the general content type.
                return "vnd.android.cursor.dir/vnd.flipboard.feeditems";

            case FEED_ITEM_ID:
                // Only the base authority registers this pattern, so single-item URIs under .china
                // or .debug fall through to the exception.
                return "vnd.android.cursor.item/vnd.flipboard.feeditems";

                // If the URI pattern doesn't match any permitted patterns, throws an exception.
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }


    /*
     * Inserting is not supported; the given URI is returned unchanged.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Nothing is stored, and the caller gets back the same URI it passed in.
        return uri;
    }

    /*
     * Updating is not supported; no rows are changed.
     */
    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }

    /*
     * Deleting is not supported; no rows are removed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
