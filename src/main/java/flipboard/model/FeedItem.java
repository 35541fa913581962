/*
 * Models one feed entry parsed from JSON and answers what views ask of it, mostly through fallback
 * chains. An album defers to its first item and a reshare to refersTo; a missing image falls back
 * to the first inline image, and a missing social id to another id. The text getters strip markup
 * through stripHtml and cache the result in fields, so once a cached value exists, later changes
 * to title, text or excerptText are not seen. equals and hashCode key on id. The drawer methods
 * let an item stand as a leaf row in a ContentDrawerListItem list.
 */
package flipboard.model;

import flipboard.json.JsonSerializationWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One entry of a feed as updateFeed streams it. Besides content items (post, status, image,
 * video, album, group, section, ...) the stream carries items that only hold data for the
 * request: "userMetadata" (user), "*meta*" items (section, action, invite, EOS, ...) and
 * "sidebar" items (sidebarType, groups). dateCreated is in seconds, time in milliseconds.
 */
public class FeedItem extends HasCommentaryItem implements ContentDrawerListItem {
    /**
     * Block-level tags, opening or closing, are matched so stripHtml can turn them into spaces.
     * The \b stops a longer tag name from matching, so <pre> is not taken for <p>; it is removed
     * later as an inline tag.
     */
    private static final Pattern BLOCK_TAG = Pattern.compile("</?(br|p|div|li|ul|ol|h[1-6]|tr|td|blockquote)\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TAG = Pattern.compile("<[^>]*>");
    /**
     * Matches decimal (&#65;), hex (&#x41;) and named (&amp;) entities; group 1 is the part
     * between & and ;.
     */
    private static final Pattern ENTITY = Pattern.compile("&(#x?[0-9a-fA-F]+|[a-zA-Z]+);");
    /**
     * Matches any whitespace run, newlines included, which stripHtml folds to one space.
     */
    private static final Pattern SPACE = Pattern.compile("\\s+");

    // ids and kind
    public String id;
    /**
     * Compared against fixed strings by the is... methods below; a null type makes every one of
     * them false.
     */
    public String type;
    public String service;
    public String sectionID;
    public String remoteid;
    public String feedType;
    public String socialId;
    public String flipboardSocialId;
    public String partnerID;
    public String contentService;
    public String franchiseId;
    public String groupId;
    public String pageKey;
    /**
     * The server's hash of the item's content; sent back so that unchanged items come
     * abbreviated.
     */
    public int hashCode;

    // content
    public String title;
    public String text;
    public String excerptText;
    public String fullText;
    public String description;
    public String subtitle;
    public String language;
    public String publisher;
    public String articleMarkup;
    public String articleMarkupEscaped;
    /**
     * Filled lazily by getPlainText from text; once set, it is returned as it is even if text
     * changes later.
     */
    public String plainText;
    /**
     * Filled lazily by getStrippedExcerptText from excerptText; once set, it is never recomputed.
     */
    public String strippedExcerptText;
    public Image image;
    public Image coverImage;
    public String imageURL;
    public String imageAttribution;
    public String audioURL;
    public String sourceURL;
    public String sourceMagazineURL;
    public List<String> urls;
    public long dateCreated;
    public boolean hideTimelineDate;
    public String itemPrice;

    // author
    public String userid;
    public String authorUsername;
    public String authorDisplayName;
    public Image authorImage;

    // related items
    public List<FeedItem> items;
    public List<FeedItem> inlineItems;
    public List<FeedItem> referredByItems;
    public FeedItem refersTo;
    public FeedItem reason;
    public FeedItem article;
    public List<FeedSectionLink> sectionLinks;
    public transient FeedItem parentGroup;

    // state and abilities
    public boolean _private;
    public boolean canLike;
    public boolean canReply;
    public boolean canShare;
    public boolean canShareLink;
    public boolean canRead;
    public boolean isRead;
    public boolean isLiked;
    public boolean hideOnCover;
    public int nsfw;
    public boolean topStory;
    public String topStoryText;
    public boolean preselected;
    public String notificationType;

    // promoted content
    public boolean sponsored;
    public String sponsoredCampaign;
    public String actionTitle;
    public String clickValue;
    public String impressionValue;
    public List<String> clickTrackingUrls;
    public List<String> impressionTrackingUrls;

    // stream data
    public UserInfo user;
    public FeedSection section;
    public Invite invite;
    public boolean EOS;
    public String action;
    public String noItemsText;
    public boolean neverLoadMore;
    public String strategy;
    public long time;
    public String sidebarType;
    public List<SidebarGroup> groups;
    public FeedSectionLink profileSectionLink;
    public Image profileBackgroundImage;

    /**
     * Cache for getStrippedTitle, filled on the first call made while title is non-null.
     */
    private transient String strippedTitle;

    public boolean isGroup() {
        return "group".equals(type);
    }

    public boolean isAlbum() {
        return "album".equals(type);
    }

    public boolean isActivityItem() {
        return "activity".equals(type);
    }

    public boolean isImage() {
        return "image".equals(type);
    }

    public boolean isVideo() {
        return "video".equals(type);
    }

    public boolean isSection() {
        return "section".equals(type);
    }

    public boolean isSectionCover() {
        return "sectionCover".equals(type);
    }

    public boolean isAppCover() {
        return "synthetic-client-app-cover".equals(type);
    }

    public boolean isNativeAd() {
        return "native-ad".equals(type);
    }

    public boolean isFlipboardItem() {
        return "flipboard".equals(service);
    }

    /**
     * The item the attribution and social actions are about: an album's first item, otherwise
     * the item itself.
     */
    public FeedItem getPrimaryItem() {
        // The check on the first element matters: an album whose list starts with null falls back
        // to the album itself, so this never returns null.
        if (isAlbum() && items != null && !items.isEmpty() && items.get(0) != null) {
            return items.get(0);
        }
        return this;
    }

    /**
     * The item this one shares or is about (a reshare's original post), otherwise the item
     * itself.
     */
    public FeedItem getOriginal() {
        return refersTo != null ? refersTo : this;
    }

    /**
     * The id social actions (reply, share, flag) are sent for.
     */
    public String getSocialId() {
        // Precedence is flipboardSocialId, then socialId, then id; the result is null only when
        // all three are null.
        if (flipboardSocialId != null) {
            return flipboardSocialId;
        }
        return socialId != null ? socialId : id;
    }

    /**
     * The id likes and the activity counts are kept under: the primary item's social id.
     */
    public String getItemActivityId() {
        // For an album this is its first item's social id, so an album's activity is looked up
        // under that item's id, not the album's own.
        return getPrimaryItem().getSocialId();
    }

    /**
     * The service social actions go through; items with a Flipboard social id go through
     * Flipboard.
     */
    public String socialServiceName() {
        // Keyed on the same field as getSocialId's first choice, so the id and the service switch
        // to Flipboard together.
        return flipboardSocialId != null ? "flipboard" : service;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public boolean canLike(ConfigService config) {
        // Needs both the item's flag and a non-null config; a null config turns the action off.
        return canLike && config != null;
    }

    public boolean canShare(ConfigService config) {
        return canShare && config != null;
    }

    public String getIdString() {
        return id;
    }

    /**
     * The key to fetch the items after this one with.
     */
    public String getPageKey() {
        return pageKey;
    }

    public String getPartnerID() {
        if (partnerID != null) {
            return partnerID;
        }
        // Falls back only one level, to the article's own partnerID field.
        return article != null ? article.partnerID : null;
    }

    /**
     * How the item opens in the detail view: a Flipboard magazine page, the article markup, or
     * the web page.
     */
    public String getDisplayStyle() {
        // The magazine URL wins even when article markup is present; either markup field alone is
        // enough for "article".
        if (sourceMagazineURL != null) {
            return "flipmag";
        }
        return articleMarkupEscaped != null || articleMarkup != null ? "article" : "web";
    }

    /**
     * The magazine the item was flipped into, which is told when the item is flagged; null when
     * it was not flipped.
     */
    public String getSectionIdToReportWhenFlagged() {
        if (sectionLinks != null) {
            // Returns the first magazine link that has a remote id, in list order; null links and
            // later magazines are skipped.
            for (FeedSectionLink link : sectionLinks) {
                if (link != null && link.isMagazine() && link.remoteid != null) {
                    return link.remoteid;
                }
            }
        }
        return null;
    }

    public String getAuthorDisplayName() {
        return authorDisplayName != null ? authorDisplayName : authorUsername;
    }

    public FeedSectionLink getAuthorSectionLink() {
        if (sectionLinks != null) {
            for (FeedSectionLink link : sectionLinks) {
                // The first link typed "author" wins, so a second author link is never returned.
                if (link != null && "author".equals(link.type)) {
                    return link;
                }
            }
        }
        return null;
    }

    /**
     * The section a section item opens: its link for the item's remote id, or one made from the
     * item.
     */
    public FeedSectionLink getDetailSectionLink() {
        if (sectionLinks != null && remoteid != null) {
            for (FeedSectionLink link : sectionLinks) {
                if (link != null && remoteid.equals(link.remoteid)) {
                    return link;
                }
            }
        }
        // When no link matches, a new link is built from this item on every call, so repeated
        // calls give distinct objects; the result is null only when remoteid is null.
        return remoteid != null ? new FeedSectionLink(this) : null;
    }

    public boolean hasReferredByItems() {
        return referredByItems != null && !referredByItems.isEmpty();
    }

    /**
     * True when the item comes from a service with an author to show.
     */
    public boolean hasServiceItem() {
        FeedItem primary = getPrimaryItem();
        // Looks at the primary item, so an album is judged by its first item's service and author.
        return primary.service != null && primary.getAuthorDisplayName() != null;
    }

    // images

    /**
     * The item's image, or the first image among its inline items.
     */
    public Image getImage() {
        // The item's own image comes first, then the inline items in order. URL validity is not
        // checked here; hasImage does that.
        if (image != null) {
            return image;
        }
        if (inlineItems != null) {
            for (FeedItem inline : inlineItems) {
                if (inline != null && inline.image != null) {
                    return inline.image;
                }
            }
        }
        return null;
    }

    public boolean hasImage() {
        Image img = getImage();
        return img != null && img.hasValidUrl();
    }

    /**
     * The URL of the item's image, or the image URL it was given without an image.
     */
    public String getImageUrl() {
        Image img = getImage();
        String url = img != null ? img.getImage() : null;
        // Falls back to the imageURL string both when there is no Image and when the Image yields
        // no URL.
        return url != null ? url : imageURL;
    }

    public Image getCoverImage() {
        return coverImage != null ? coverImage : getImage();
    }

    /**
     * The number of images the item shows: its inline images, or its one image.
     */
    public int getImageCount() {
        int count = 0;
        if (inlineItems != null) {
            for (FeedItem inline : inlineItems) {
                if (inline != null && inline.image != null) {
                    count++;
                }
            }
        }
        // The item's own image counts only when no inline item has one. Three inline items, two
        // with images, plus an own image give 2, not 3.
        if (count == 0 && image != null) {
            count = 1;
        }
        return count;
    }

    /**
     * Up to max inline images that may be cropped to fit.
     */
    public List<Image> getCroppableImages(int max) {
        // Returns an immutable empty list when there are no inline items, otherwise a new list.
        // max 0 gives an empty list; a negative max makes the ArrayList constructor throw
        // IllegalArgumentException.
        if (inlineItems == null) {
            return Collections.emptyList();
        }
        List<Image> images = new ArrayList<>(max);
        for (FeedItem inline : inlineItems) {
            // Checked before each candidate, so the list never grows past max.
            if (images.size() >= max) {
                break;
            }
            if (inline != null && inline.image != null && inline.image.hasValidUrl() && inline.image.canShowFullBleed()) {
                images.add(inline.image);
            }
        }
        return images;
    }

    /**
     * Whether the image may fill an area of the given width and height (any unit) edge to
     * edge: a photo that is not turned against the area's shape.
     */
    public boolean canShowFullBleedImage(float width, float height) {
        Image img = getImage();
        if (img == null || !img.hasValidUrl() || !img.canShowFullBleed()) {
            return false;
        }
        // For width 1024 and height 768 (or a square area), only isPortrait decides the answer;
        // for 768 by 1024, only isLandscape does.
        return width >= height ? !img.isPortrait() : !img.isLandscape();
    }

    public boolean canShowOnCover() {
        Image img = getImage();
        return img != null && img.canShowOnCover();
    }

    // text

    public String getTitle() {
        return title;
    }

    /**
     * The title without markup.
     */
    public String getStrippedTitle() {
        // Computed once: a title set after the first call is not reflected. A null title leaves
        // the cache empty, so a title set later is still picked up.
        if (strippedTitle == null && title != null) {
            strippedTitle = stripHtml(title);
        }
        return strippedTitle;
    }

    /**
     * The text without markup, worked out once and kept.
     */
    public String getPlainText() {
        if (plainText == null && text != null) {
            plainText = stripHtml(text);
        }
        return plainText;
    }

    /**
     * The same as getPlainText.
     */
    public String getStrippedText() {
        return getPlainText();
    }

    /**
     * The excerpt without markup, worked out once and kept (the excerpt itself is then dropped).
     */
    public String getStrippedExcerptText() {
        if (strippedExcerptText == null && excerptText != null) {
            strippedExcerptText = stripHtml(excerptText);
        }
        return strippedExcerptText;
    }

    /**
     * Block tags become spaces before all other tags are dropped; then entities are decoded, and
     * whitespace is folded and trimmed. Trace: "<p>A&amp;B</p><b>C</b>" becomes " A&amp;B
     * <b>C</b>", then " A&amp;B C", then " A&B C", then "A&B C". Entities are decoded after tag
     * removal, so an escaped tag such as &lt;b&gt; survives as literal text.
     */
    static String stripHtml(String html) {
        // Block elements separate words; inline ones (b, i, a, span ...) do not.
        String text = TAG.matcher(BLOCK_TAG.matcher(html).replaceAll(" ")).replaceAll("");
        Matcher m = ENTITY.matcher(text);
        StringBuffer sb = new StringBuffer(text.length());
        while (m.find()) {
            String entity = m.group(1);
            String replacement;
            if (entity.startsWith("#x") || entity.startsWith("#X")) {
                // Hex entities are parsed in base 16: "&#x41;" parses "41" to 65 and yields "A".
                replacement = codePoint(entity.substring(2), 16, m.group());
            } else if (entity.startsWith("#")) {
                replacement = codePoint(entity.substring(1), 10, m.group());
            } else {
                switch (entity) {
                    case "amp": replacement = "&"; break;
                    case "lt": replacement = "<"; break;
                    case "gt": replacement = ">"; break;
                    case "quot": replacement = "\""; break;
                    case "apos": replacement = "'"; break;
                    case "nbsp": replacement = " "; break;
                    // Named entities outside this list, such as &eacute;, are kept as written.
                    default: replacement = m.group(); break;
                }
            }
            // quoteReplacement is needed because a decoded "$" or "\" would otherwise be read by
            // appendReplacement as a group reference or an escape.
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        // The spaces that nbsp decoded to above are folded here as well.
        return SPACE.matcher(sb).replaceAll(" ").trim();
    }

    private static String codePoint(String digits, int radix, String original) {
        try {
            // parseInt throws NumberFormatException for digits that overflow or do not fit the
            // radix (e.g. "1a" in decimal). toChars throws IllegalArgumentException for values
            // past the Unicode range. Both are IllegalArgumentException, so in either case the
            // entity text is kept unchanged; code points above the basic plane become two chars.
            return new String(Character.toChars(Integer.parseInt(digits, radix)));
        } catch (IllegalArgumentException e) {
            return original;
        }
    }

    // content drawer row (notifications)

    @Override
    public int getItemType() {
        return 11;
    }

    @Override
    public String getName() {
        // Uses the stripped title, so the row shows no markup.
        return getStrippedTitle();
    }

    /**
     * The item's description, or for a section item its section's.
     */
    @Override
    public String getDescription() {
        if (description != null) {
            return description;
        }
        return section != null ? section.description : null;
    }

    @Override
    public String getService() {
        return service;
    }

    @Override
    public List<ContentDrawerListItem> getChildren() {
        // Returns null rather than an empty list: an item is always a leaf row.
        return null;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public boolean canEdit() {
        return false;
    }

    /**
     * A deep copy made through JSON; fields not written to JSON are not copied.
     */
    public FeedItem copy() {
        // Each call serializes and parses the whole item, nested items included.
        return JsonSerializationWrapper.fromJsonString(JsonSerializationWrapper.toJsonString(this), FeedItem.class);
    }

    /**
     * Items are equal when they have the same id and content hash; items without an id only
     * equal themselves.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FeedItem)) {
            return false;
        }
        FeedItem other = (FeedItem) o;
        // An item with a null id equals only itself, through the identity check above. The same id
        // with a different content hash counts as a different item.
        return id != null && id.equals(other.id) && hashCode == other.hashCode;
    }

    @Override
    public int hashCode() {
        // Ignores the hashCode field: items that are equal share an id, so they still get the same
        // hash code.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
