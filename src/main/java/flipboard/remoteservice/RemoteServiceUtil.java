/*
 * Maps a library request to a section remote id by looking up a key in the
 * externalLibraryFeeds.json file, and finds the user's section that has that id. getSectionId
 * reads the file without loading it, so a caller must trigger the load first.
 */
package flipboard.remoteservice;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteWatchedFile;
import flipboard.service.Section;
import flipboard.util.Log;
import flipboard.util.Log$Level;

import java.util.Locale;

public class RemoteServiceUtil {
    public static String getSectionId(String categoryId, Locale locale, FLFeedItemContentProvider.ContentType contentType) {
        if (categoryId == null || categoryId.length() == 0 || locale == null) {
            Log.log(Log$Level.ERROR, "Get section id null. Either categoryId is null/empty or locale is none");
            return null;
        }
        RemoteWatchedFile feedsFile = FlipboardManager.instance.getWatchedFile("externalLibraryFeeds.json", null);
        // A file that has not loaded yet gives null right away; this method never waits for it.
        if (!feedsFile.ready) {
            Log.log(Log$Level.ERROR, "Get section id null. WatchFile not ready");
            return null;
        }
        byte[] jsonBytes = feedsFile.getData();
        if (jsonBytes != null) {
            FLObject jsonObject = JsonSerializationWrapper.fromBytes(jsonBytes, FLObject.class);
            String country = locale.getCountry().toLowerCase(Locale.US);
            StringBuilder libraryKey = new StringBuilder();
            // Example: category "news", a locale with country "US" and TEXT give "news_us_text";
            // an empty country gives "news_unknown_text". The language never enters the key.
            libraryKey
                    .append(categoryId).append("_")
                    .append(country.length() == 0 ? "unknown" : country).append("_")
                    .append(contentType.toString().toLowerCase(Locale.US));
            String key = libraryKey.toString();
            String checkedResult = jsonObject.getString(key);
            Log.log(Log$Level.DEBUG, "Found section for API lib [Key: %s] [result: %s]", key, checkedResult);
            return checkedResult;
        } else {
            Log.log(Log$Level.ERROR, "Feeds file was supposed to be ready, but it had no data");
            return null;
        }
    }

    public static Section findSectionByRemoteId(String remoteId) {
        Section result = null;
        // sections fetched for the library are kept apart from the followed ones
        for (Section section : FlipboardManager.instance.user.librarySections) {
            // Library sections are searched first, so one of them wins over a followed section
            // with the same remote id.
            if (section.tocSection.remoteid.equals(remoteId)) {
                return section;
            }
        }
        for (Section section : FlipboardManager.instance.user.sections) {
            if (section.tocSection.remoteid.equals(remoteId)) {
                result = section;
                break;
            }
        }
        // Null when neither list has the id; the incoming handler then creates a new library
        // section.
        return result;
    }
}
