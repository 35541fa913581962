/*
 * Sharing actions that end in server requests through FlipboardManager and the Flap request
 * classes, each reporting back through an observer. A flip goes in two stages: uploadImagesAndFlip
 * uploads the images one per call, with the caller's upload observer calling it again, and then
 * flipItem composes the post, whose outcome reaches the observer from createFlipObserver. Section
 * sharing gets a short link from the server and then offers it to other apps; magazine deletion
 * reacts to failure only by reloading the magazine list.
 */
package flipboard.util;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Patterns;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.Flap$DeleteMagazineRequest;
import flipboard.service.Flap$JSONResultObserver;
import flipboard.service.Flap$ShareRequest;
import flipboard.service.Flap$UploadImageRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.ServiceReloginObserver;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$CommonEventData;

/**
 * Sharing through the server: flipping items into magazines (with the images they carry
 * uploaded first), sharing items on their service, sharing sections, deleting magazines.
 */
public class ShareHelper {
    public static final Log log = Log.getLog("share");

    /**
     * The caption a flip starts with from text shared into the app: the text without the web
     * addresses in it (the flipped link is sent apart), its blanks made single.
     */
    public static String getCaptionText(FlipboardActivity activity, String text) {
        if (text == null) {
            return null;
        }
        // E.g. "Great read <link>  today" becomes "Great read today": removing the link leaves a
        // double blank that the second replace collapses, and trim drops blanks at the ends.
        return Patterns.WEB_URL.matcher(text).replaceAll("").replaceAll("\\s+", " ").trim();
    }

    /**
     * The observer of a flip into the magazine: the usage event is sent with the outcome; the
     * magazine's section, when the user has it, is fetched again to show the new item; a failure
     * is shown to the user, and a refused sign-in asks to sign in again.
     */
    public static ServiceReloginObserver createFlipObserver(final FlipboardActivity activity, final UsageEvent usageEvent, final Magazine magazine, final String sourceSectionId) {
        return new ServiceReloginObserver() {
            @Override
            public void notifySuccess(FLObject result) {
                log.info("flipped from %s into %s", sourceSectionId, magazine.magazineTarget);
                // Every path submits the same usage event exactly once, with success 1 or 0, so
                // one observer serves one flip.
                usageEvent.set(UsageEvent$CommonEventData.success, 1).submit();
                FlipboardManager manager = FlipboardManager.instance;
                // When the magazine has no remote id, or the user has no section for it, nothing
                // is refreshed.
                Section magazineSection = magazine.remoteid != null ? manager.user.findSection(magazine.remoteid) : null;
                if (magazineSection != null) {
                    manager.fetchSections(Collections.singletonList(magazineSection));
                }
            }

            @Override
            public void notifyFailure(String message) {
                log.warning("flip into %s failed: %s", magazine.magazineTarget, message);
                usageEvent.set(UsageEvent$CommonEventData.success, 0).submit();
                // Being offline at the time of failure picks the offline message instead of the
                // generic one.
                boolean offline = !NetworkManager.instance.isConnected();
                SocialHelper.showError(activity, activity.getString(offline ? R.string.flip_failed_offline : R.string.flip_failed));
            }

            @Override
            public void reloginToService(String service, String errorMessage) {
                usageEvent.set(UsageEvent$CommonEventData.success, 0).submit();
                SocialHelper.showRelogin(activity, service, errorMessage);
            }
        };
    }

    /**
     * Flips once every image is uploaded. shortUrlMap maps each URL reserved for an image to the
     * image's file; one image is uploaded per call, and uploadObserver, told of that upload,
     * takes the reserved URL out of the map and calls again (a failed upload, or an image that
     * cannot be read, goes to its notifyFailure). With the map empty the item is flipped.
     */
    public static void uploadImagesAndFlip(Flap$JSONResultObserver uploadObserver, ServiceReloginObserver flipObserver, Map<String, String> shortUrlMap,
                                           List targets, String caption, String itemId, String service, String sourceUrl, Section section, FlipboardActivity activity) {
        // A null map is treated like an empty one; this is where the recursion ends.
        if (shortUrlMap == null || shortUrlMap.isEmpty()) {
            flipItem(flipObserver, targets, caption, itemId, service, sourceUrl, section);
            return;
        }
        // The first entry in the map's iteration order is uploaded, so that order sets the upload
        // order; an entry left in the map would be uploaded again on the next call.
        Map.Entry<String, String> next = shortUrlMap.entrySet().iterator().next();
        String path = next.getValue();
        Uri uri = Uri.parse(path);
        // The value may be a "file:" URI or a plain path; both become a File.
        File file = new File("file".equals(uri.getScheme()) ? uri.getPath() : path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the size and type, without decoding pixels; a missing or non-image file
        // leaves outWidth at zero or below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (!file.isFile() || options.outWidth <= 0) {
            log.warning("image to upload is missing or unreadable: %s", path);
            uploadObserver.notifyFailure("unreadable image " + path);
            return;
        }
        // JPEG is assumed when the decoder reports no type.
        String mimeType = options.outMimeType != null ? options.outMimeType : "image/jpeg";
        FlipboardManager manager = FlipboardManager.instance;
        // The reserved URL is sent with the image, along with its size and type.
        new Flap$UploadImageRequest(manager, manager.user).uploadImage(next.getKey(), file, mimeType, options.outWidth, options.outHeight, uploadObserver);
    }

    /**
     * Flips the item (itemId, or the link sourceUrl) into the targets (magazine targets and the
     * services to post to) with the caption.
     */
    public static void flipItem(ServiceReloginObserver observer, List targets, String caption, String itemId, String service, String sourceUrl, Section section) {
        @SuppressWarnings("unchecked")
        List<String> targetNames = (List<String>) targets;
        // Without a service the flip is posted as "flipboard".
        FlipboardManager.instance.compose(service != null ? service : "flipboard", itemId, caption, targetNames, sourceUrl, section, observer);
    }

    /**
     * Shares the item on its service through the server.
     */
    public static void shareItem(Section section, FeedItem item, Flap$JSONResultObserver observer) {
        FlipboardManager manager = FlipboardManager.instance;
        // The request is sent for the current user; the outcome goes to the caller's observer.
        new Flap$ShareRequest(manager, manager.user, section, item).request(observer);
    }

    /**
     * Shares a link to the section through the apps that send text; the server makes the link.
     */
    public static void shareSection(final FlipboardActivity activity, final Section section) {
        final FlipboardManager manager = FlipboardManager.instance;
        manager.shortenSection(manager.user, section, null, false, new Flap$JSONResultObserver() {
            @Override
            public void notifySuccess(FLObject result) {
                // The link is resolved here, and the share screen is started from the main thread,
                // posted from here.
                final String url = FlipboardManager.resolveUrl(result.getString("result"));
                manager.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The server answer can come after the user has left; a finishing activity
                        // gets no chooser.
                        if (activity.isFinishing()) {
                            return;
                        }
                        String title = section.getDisplayTitle();
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        // A section without a display title shares only the link.
                        if (title != null) {
                            intent.putExtra(Intent.EXTRA_SUBJECT, title);
                            intent.putExtra(Intent.EXTRA_TITLE, title);
                        }
                        intent.putExtra(Intent.EXTRA_TEXT, url);
                        // The chooser lets the user pick among the apps that take plain text.
                        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_section)));
                    }
                });
            }

            @Override
            public void notifyFailure(String message) {
                // Failures are only logged and shown; nothing is retried.
                log.warning("sharing section %s failed: %s", section.tocSection.remoteid, message);
                SocialHelper.showError(activity, activity.getString(R.string.share_section_failed));
            }
        });
    }

    /**
     * Deletes the user's magazine on the server. The caller takes it out of the user's list; when
     * the server refuses, the list is fetched again so it shows the magazine again.
     */
    public static void deleteMagazine(final String target) {
        FlipboardManager manager = FlipboardManager.instance;
        new Flap$DeleteMagazineRequest(manager, manager.user).configure(target, new Flap$JSONResultObserver() {
            @Override
            public void notifySuccess(FLObject result) {
                log.info("deleted magazine %s", target);
            }

            @Override
            public void notifyFailure(String message) {
                log.warning("deleting magazine %s failed: %s", target, message);
                // Reloading the magazines from the server brings back the one the caller already
                // removed locally.
                FlipboardManager.instance.user.fetchMagazines();
            }
        });
    }
}
