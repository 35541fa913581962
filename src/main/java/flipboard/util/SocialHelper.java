/*
 * Static entry points for acting on feed items from any screen. Social actions either change local
 * user state or build a Flap request whose observer logs the result and reports failures through
 * showError or showRelogin. Those two hop to the main thread and skip finishing activities.
 * Opening items and sections builds intents, first registering with User any section the user does
 * not have as pending. The item menu collects the available actions into parallel label and
 * Runnable lists and runs the one picked. The text helpers lay SectionLinkSpans, and optionally
 * web links, over a TextView.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import flipboard.activities.DetailActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.SocialCardFragment;
import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.gui.InlineFlipUIController;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Account;
import flipboard.service.Flap$LikeUnlikeRequest;
import flipboard.service.Flap$SaveRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.ServiceReloginObserver;
import flipboard.service.User;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$CommonEventData;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.usage.UsageEvent$FlipItemNavFrom;

/**
 * The social actions on items (like, comment, flip, share, save, flag, hide, mute), each sent to
 * the server through the Flap requests, and the screens that show an item: its social card, its
 * detail view, its album, the sections its links name.
 */
public class SocialHelper {
    /**
     * Shared with SocialHelper$ActionObserver, which logs through it.
     */
    public static final Log log = Log.getLog("social");

    /** The reason sent when the user flags an item. */
    static final String FLAG_REASON = "inappropriate";

    /*
     * Like
     */

    /**
     * Likes the item, or unlikes it when the user likes it already. The item shows the new state
     * at once and goes back to the old one when the server refuses.
     */
    public static void toggleLike(final FeedItem item, final FlipboardActivity activity, Section section) {
        // The new state is the opposite of the current one and is written to the item before the
        // request goes out, so the UI shows it at once.
        final boolean like = !item.isLiked();
        item.isLiked = like;
        FlipboardManager manager = FlipboardManager.instance;
        new Flap$LikeUnlikeRequest(manager, manager.user, section, item).likeOrUnlike(like, null, new ServiceReloginObserver() {
            @Override
            public void notifySuccess(FLObject result) {
                log.info("%s %s", like ? "liked" : "unliked", item.id);
            }

            @Override
            public void notifyFailure(String message) {
                log.warning("like of %s failed: %s", item.id, message);
                // Both a failure and a needed re-login restore the state the item had before the
                // tap.
                item.isLiked = !like;
                showError(activity, activity.getString(R.string.unable_to_sync_changes));
            }

            @Override
            public void reloginToService(String service, String errorMessage) {
                item.isLiked = !like;
                showRelogin(activity, service, errorMessage);
            }
        });
    }

    /*
     * Flip
     */

    public static void flipItem(FlipboardActivity activity, Section section, FeedItem item) {
        // Defaults for callers without an anchor view: no view for the overlay to grow from, and
        // detail as the navigation source.
        flipItem(activity, null, section, item, UsageEvent$FlipItemNavFrom.detail);
    }

    /**
     * Opens the flip overlay to flip the item into one of the user's magazines; the view, when
     * given, is the one the overlay grows from. Flipping needs a Flipboard account, so a user
     * without one is taken to create one.
     */
    public static void flipItem(FlipboardActivity activity, View view, Section section, FeedItem item, UsageEvent$FlipItemNavFrom navFrom) {
        // Nothing happens for a null item or when FlipboardManager reports flipping as disabled.
        if (item == null || FlipboardManager.flipItDisabled()) {
            return;
        }
        if (FlipboardManager.instance.user.isMissingFlipboardAccount()) {
            // The account-creation flow is started instead of the overlay, and the flip is not
            // resumed here afterwards.
            activity.startActivity(GenericFragmentActivity.createIntent(activity, null, GenericFragmentActivity.EXTRA_CREATE_ACCOUNT_FLOW));
            return;
        }
        new InlineFlipUIController(activity, view, section, item, navFrom).show();
    }

    /*
     * Share
     */

    /**
     * Shares the item's link through the apps that send text.
     */
    public static void shareItem(FeedItem item, Section section, FlipboardActivity activity) {
        String title = item.getTitle();
        if (title == null && section != null) {
            title = section.getDisplayTitle();
        }
        // The item's own link wins; otherwise the primary item's link is shared, the same choice
        // getReferenceBundle makes.
        String url = item.sourceURL != null ? item.sourceURL : item.getPrimaryItem().sourceURL;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, url);
        // The usage event is sent right after the chooser starts, whether or not the user then
        // picks an app.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_button)));
        UsageEvent event = new UsageEvent(UsageEvent$EventAction.share, UsageEvent$EventCategory.item);
        event.set(UsageEvent$CommonEventData.item_id, item.id);
        event.set(UsageEvent$CommonEventData.item_type, item.type);
        event.set(UsageEvent$CommonEventData.url, url);
        if (section != null) {
            // The section id is recorded only when a section is known.
            event.set(UsageEvent$CommonEventData.section_id, section.tocSection.remoteid);
        }
        event.submit();
    }

    /**
     * Shares the invitation to contribute to a magazine: the invite link url, with the magazine's
     * own page (permalink) when there is one.
     */
    public static void shareInvite(FlipboardActivity activity, FeedItem magazineCoverItem, String url, String permalink) {
        // Without an activity or an invite url there is nothing to share, so the call does
        // nothing.
        if (activity == null || url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String title = magazineCoverItem != null ? magazineCoverItem.getTitle() : null;
        if (title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        // Both links go into one text with url first: url "u" and permalink "p" give "u", a
        // newline, then "p".
        intent.putExtra(Intent.EXTRA_TEXT, permalink != null ? url + "\n" + permalink : url);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_button)));
    }

    /**
     * What a flip of the item from elsewhere (the widget) refers to: the item, its author, link,
     * service and title, under the "flipboard.extra.reference" keys.
     */
    public static Bundle getReferenceBundle(FeedItem item, Section section) {
        // The primary item supplies the author and, when the item has no link of its own, the
        // link.
        FeedItem primary = item.getPrimaryItem();
        Bundle bundle = new Bundle();
        bundle.putString("flipboard.extra.reference", item.id);
        bundle.putString("flipboard.extra.reference.author", primary.getAuthorDisplayName());
        bundle.putString("flipboard.extra.reference.link", item.sourceURL != null ? item.sourceURL : primary.sourceURL);
        bundle.putString("flipboard.extra.reference.service", item.service);
        String title = item.getTitle();
        // As in shareItem, the section's display title stands in for an untitled item; the title
        // value may still be null.
        if (title == null && section != null) {
            title = section.getDisplayTitle();
        }
        bundle.putString("flipboard.extra.reference.title", title);
        return bundle;
    }

    /*
     * Social card and comments
     */

    /**
     * Whether the item has a social card: the user can like or comment on it.
     */
    public static boolean hasSocialCard(FeedItem item) {
        // A null item has no card.
        return item != null && (item.canLike || item.canReply);
    }

    /**
     * Shows the item's social card (its likes and comments, with the box to comment) over the
     * activity; Back closes it.
     */
    public static void openSocialCard(FeedItem item, Section section, FlipboardActivity activity, UsageEvent.SocialCardNavFrom navFrom) {
        // A finishing activity must not take a fragment transaction, so the call does nothing in
        // that case.
        if (item == null || activity == null || activity.isFinishing()) {
            return;
        }
        SocialCardFragment fragment = new SocialCardFragment();
        fragment.setItem(item);
        fragment.section = section;
        fragment.showAsOverlay = true;
        // Added over android.R.id.content so the card covers the whole content area, and pushed on
        // the back stack so Back removes it.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "social_card")
                .addToBackStack("social_card")
                .commit();
        UsageEvent event = new UsageEvent(UsageEvent$EventAction.social_card_view, UsageEvent$EventCategory.item);
        // The event records where the card was opened from, and the section id only when there is
        // a section.
        event.set(UsageEvent$CommonEventData.nav_from, navFrom);
        event.set(UsageEvent$CommonEventData.item_id, item.id);
        event.set(UsageEvent$CommonEventData.item_type, item.type);
        if (section != null) {
            event.set(UsageEvent$CommonEventData.section_id, section.tocSection.remoteid);
        }
        event.submit();
    }

    /**
     * Another name for openSocialCard, taking the same arguments.
     */
    public static void showSocialCard(FeedItem item, Section section, FlipboardActivity activity, UsageEvent.SocialCardNavFrom navFrom) {
        openSocialCard(item, section, activity, navFrom);
    }

    /**
     * The comments of the item are on its social card.
     */
    public static void showComments(FeedItem item, Section section, FlipboardActivity activity, UsageEvent.SocialCardNavFrom navFrom) {
        openSocialCard(item, section, activity, navFrom);
    }

    /**
     * The social card of the item tapped in a view of a page; the view's own item stands in when
     * the tapped one is not known.
     */
    public static void showSocialCardForView(View view, Section section, FeedItem viewItem, FeedItem item, UsageEvent.SocialCardNavFrom navFrom) {
        // The view must belong to a FlipboardActivity, because its context is cast to one.
        openSocialCard(item != null ? item : viewItem, section, (FlipboardActivity) view.getContext(), navFrom);
    }

    /*
     * Item menu
     */

    /**
     * The actions on an item, offered after a long press: like or unlike, comment, flip, share
     * on its service, save for later, flag, hide, and mute its author.
     */
    public static void showItemMenu(final FlipboardActivity activity, final Section section, final FeedItem item) {
        if (item == null) {
            return;
        }
        // Like, comment, share, save, flag and mute act on the primary item; flip and hide act on
        // the item that was pressed.
        final FeedItem primary = item.getPrimaryItem();
        final User user = FlipboardManager.instance.user;
        List<CharSequence> labels = new ArrayList<>();
        // labels and actions stay in step because each branch adds a label and its Runnable
        // together, so the dialog's index picks the matching action. For example, a replyable item
        // with flipping on and no links or author gives comment at 0, flip at 1 and flag at 2.
        final List<Runnable> actions = new ArrayList<>();
        if (primary.canLike) {
            // The label follows the current like state, so the menu offers the opposite action.
            labels.add(activity.getString(primary.isLiked() ? R.string.unlike_button : R.string.like_button));
            actions.add(new Runnable() {
                @Override
                public void run() {
                    toggleLike(primary, activity, section);
                }
            });
        }
        if (primary.canReply) {
            labels.add(activity.getString(R.string.comment_button));
            actions.add(new Runnable() {
                @Override
                public void run() {
                    showComments(primary, section, activity, UsageEvent.SocialCardNavFrom.layout_item);
                }
            });
        }
        if (!FlipboardManager.flipItDisabled()) {
            labels.add(activity.getString(R.string.flip_button));
            actions.add(new Runnable() {
                @Override
                public void run() {
                    flipItem(activity, null, section, item, UsageEvent$FlipItemNavFrom.layout);
                }
            });
        }
        if (primary.canShare) {
            labels.add(activity.getString(R.string.share_button));
            actions.add(new Runnable() {
                @Override
                public void run() {
                    ShareHelper.shareItem(section, primary, new SocialHelper$ActionObserver(activity, "share"));
                }
            });
        }
        // Saving needs a link on the primary item, while hiding checks the pressed item's own
        // link.
        if (primary.sourceURL != null) {
            labels.add(activity.getString(R.string.save_button));
            actions.add(new Runnable() {
                @Override
                public void run() {
                    saveItem(activity, primary);
                }
            });
        }
        // Flag is always offered, and it always sends FLAG_REASON.
        labels.add(activity.getString(R.string.flag_button));
        actions.add(new Runnable() {
            @Override
            public void run() {
                FlipboardManager manager = FlipboardManager.instance;
                manager.flag(manager.user, section, primary, null, FLAG_REASON, new SocialHelper$ActionObserver(activity, "flag"));
            }
        });
        if (item.sourceURL != null) {
            labels.add(activity.getString(R.string.hide_item_button));
            actions.add(new Runnable() {
                @Override
                public void run() {
                    user.hideItem(item);
                }
            });
        }
        // Muting needs either a user id or a username to identify the author.
        if (primary.userid != null || primary.authorUsername != null) {
            labels.add(activity.getString(R.string.mute_author_button));
            actions.add(new Runnable() {
                @Override
                public void run() {
                    user.muteAuthor(primary, section);
                }
            });
        }
        new FLAlertDialog.Builder(activity)
                .setItems(labels.toArray(new CharSequence[labels.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the position of the chosen label, and so the same index in
                        // actions.
                        actions.get(which).run();
                    }
                })
                .show();
    }

    /**
     * Saves the item for later: to the user's read-later service when there is one, else to
     * Flipboard.
     */
    static void saveItem(FlipboardActivity activity, FeedItem item) {
        FlipboardManager manager = FlipboardManager.instance;
        String service = "flipboard";
        // The first account with readLater set, in the order the accounts map yields them, decides
        // the service; if none has it, "flipboard" stays.
        for (Account account : manager.user.accounts.values()) {
            if (account.readLater) {
                service = account.getService();
                break;
            }
        }
        new Flap$SaveRequest(manager, manager.user).start(service, item, new SocialHelper$ActionObserver(activity, "save"));
    }

    /*
     * Opening items and sections
     */

    /**
     * Opens the item: a section item opens its section, a video plays, an album opens as a
     * section of its images, any other item opens in the detail view of its section.
     */
    public static void openItem(Context context, Section section, FeedItem item, Bundle sourceInfo) {
        // The checks run in order, so a section item opens its section even when it is also a
        // video or an album. The section branch also needs a remote id.
        if (item.isSection() && item.section != null && item.section.remoteid != null) {
            openSection(new Section(item.section.remoteid, item.section.title, item.section.service,
                    item.section.getImage(), item.section._private), context, sourceInfo);
            return;
        }
        // A video needs an Activity context and an album a FlipboardActivity; with any other
        // context the item falls through to the detail view.
        if (item.isVideo() && context instanceof Activity) {
            VideoUtil.playVideo((Activity) context, item, section.tocSection.remoteid, false);
            return;
        }
        if (item.isAlbum() && context instanceof FlipboardActivity) {
            openAlbum(item, (FlipboardActivity) context, sourceInfo);
            return;
        }
        User user = FlipboardManager.instance.user;
        // A section the user does not have is registered as pending before the detail view starts,
        // as openSection does.
        if (user.findSection(section.tocSection.remoteid) == null) {
            user.addPendingSection(section);
        }
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("sid", section.tocSection.remoteid);
        intent.putExtra("extra_current_item", item.id);
        // The detail view receives only this one item id.
        intent.putExtra("extra_item_ids", new String[]{item.id});
        intent.putExtra("extra_content_discovery_from_source", sourceInfo);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the section; one the user does not follow is kept as a pending section so the section
     * screen finds it.
     */
    public static void openSection(Section section, Context context, Bundle sourceInfo) {
        User user = FlipboardManager.instance.user;
        // The user's own instance of the section is preferred over the one passed in.
        Section toOpen = user.findSection(section.tocSection.remoteid);
        if (toOpen == null) {
            user.addPendingSection(section);
            toOpen = section;
        }
        Intent intent = toOpen.getIntent(context, sourceInfo);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens an album as a section of its own whose pages are the album's items.
     */
    public static void openAlbum(FeedItem album, FlipboardActivity activity, Bundle sourceInfo) {
        Section albumSection = new Section(album, album);
        // The album section is always added as pending, without first looking it up.
        FlipboardManager.instance.user.addPendingSection(albumSection);
        activity.startActivity(albumSection.getIntent(activity, sourceInfo));
    }

    /*
     * Text with section links
     */

    /**
     * Shows the text with the titles of the links in it made into links to their sections; a tap
     * elsewhere on the text goes to clickListener when one is given.
     */
    public static void setTextWithSectionLinks(TextView view, String text, List<FeedSectionLink> links, View.OnClickListener clickListener, Bundle sourceInfo) {
        setLinkedText(view, text, links, sourceInfo, false, clickListener);
    }

    public static void setSectionLinkText(TextView view, String text, List<FeedSectionLink> links, Bundle sourceInfo) {
        setLinkedText(view, text, links, sourceInfo, false, null);
    }

    /**
     * Like setSectionLinkText, and the web addresses in the text become links too.
     */
    public static void linkify(TextView view, String text, List<FeedSectionLink> links, Bundle sourceInfo) {
        setLinkedText(view, text, links, sourceInfo, true, null);
    }

    public static void linkifyWithClickListener(TextView view, String text, List<FeedSectionLink> links, View.OnClickListener clickListener, Bundle sourceInfo) {
        setLinkedText(view, text, links, sourceInfo, true, clickListener);
    }

    private static void setLinkedText(TextView view, String text, List<FeedSectionLink> links, Bundle sourceInfo, boolean webLinks, View.OnClickListener clickListener) {
        // A null text clears the view and leaves its movement method and click listener unchanged.
        if (text == null) {
            view.setText(null);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        if (webLinks) {
            Linkify.addLinks(spannable, Linkify.WEB_URLS);
        }
        // Only Linkify can have added spans at this point, so any span means a web address was
        // found.
        boolean linked = webLinks && spannable.getSpans(0, spannable.length(), Object.class).length > 0;
        if (links != null) {
            for (FeedSectionLink link : links) {
                // Links without a title or a remote id are skipped; an empty title would otherwise
                // match at index 0.
                if (link == null || link.title == null || link.title.length() == 0 || link.remoteid == null) {
                    continue;
                }
                // Only the first occurrence of each title is linked: in "Read Tech News and Tech
                // News", the title "Tech News" spans 5 to 14 and the second occurrence stays
                // plain.
                int start = text.indexOf(link.title);
                if (start >= 0) {
                    spannable.setSpan(new SocialHelper$SectionLinkSpan(link, sourceInfo), start, start + link.title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    linked = true;
                }
            }
        }
        view.setText(spannable);
        // The movement method is what makes the spans respond to taps, so it is set only when some
        // link was placed.
        if (linked) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (clickListener != null) {
            view.setOnClickListener(clickListener);
        }
    }

    /*
     * Results
     */

    /**
     * Asks the user to sign in again to the service the server needs a new sign-in for.
     */
    static void showRelogin(final FlipboardActivity activity, final String service, final String errorMessage) {
        // Posted to the main thread so the dialog is built there whichever thread calls. The
        // finishing check runs when the post runs, since the activity may have closed in between.
        FlipboardManager.instance.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                ConfigService config = FlipboardManager.instance.getConfigService(service);
                String name = config.getName();
                // The server's message is shown when it sent one; otherwise a default message
                // names the service.
                String message = errorMessage != null ? errorMessage : Format.format(activity.getString(R.string.relogin_message_format), name);
                new FLAlertDialog.Builder(activity)
                        .setTitle(Format.format(activity.getString(R.string.relogin_title_format), name))
                        .setMessage(message)
                        .setNegativeButton(R.string.button_cancel, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK starts the sign-in to that service; Cancel only closes the
                                // dialog.
                                FlipboardManager.instance.startServiceLogin(activity, service);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Shows the message as an error toast, from any thread.
     */
    static void showError(final FlipboardActivity activity, final String message) {
        FlipboardManager.instance.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // Skipped when the activity is finishing by the time the posted task runs.
                if (!activity.isFinishing()) {
                    FLToast.showError(activity, message);
                }
            }
        });
    }
}
