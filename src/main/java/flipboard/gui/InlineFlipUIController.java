/*
 * Shows a full-screen overlay over the activity's content view for flipping one item into a
 * magazine, optionally also sharing the caption to Twitter or Facebook. A constructor captures the
 * item, an optional snapshot bitmap of the tapped view and the background. show inflates and binds
 * the overlay, attaches it and schedules the entry animation for the first pre-draw. Picking a
 * magazine builds a usage event and starts the flip. dismiss then plays the entry motion in
 * reverse and removes the overlay when its animation ends. The snapshot geometry fields are
 * written by the entry animation and read again by dismiss.
 */
package flipboard.gui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Space;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.GenericDialogFragmentActivity;
import flipboard.app.R;
import flipboard.gui.section.scrolling.component.MagazineGridComponent;
import flipboard.gui.section.scrolling.component.MagazineGridComponent$OnMagazineSelectedListener;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.Flap$CreateMagazineRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.ServiceReloginObserver;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$FlipItemNavFrom;
import flipboard.usage.UsageEvent$EventDataType;
import flipboard.usage.UsageEvent$EventDataMethod;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$CommonEventData;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;
import flipboard.util.ShareHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InlineFlipUIController implements AbsListView.OnScrollListener, FlipboardActivity.OnBackPressedListener, MagazineGridComponent$OnMagazineSelectedListener {
    public static final Log log = Log.create("inline_flip");
    /**
     * Highest alpha the background fades in to: 255 when a snapshot was taken, 127 otherwise.
     */
    final int maxAlpha;

    final FlipboardActivity activity;
    final ViewGroup contentView;
    final Drawable background;
    final Section section;

    ImageView snapshot;
    View header;
    View gridActionBar;
    FLImageView userAvatar;
    FLDynamicGridView magazineGrid;
    View magazineUiWrapper;
    View headerDivider;
    EditText caption;
    View gridBackground;
    View topView;
    FLCameleonImageView twitterShareToggle;
    FLCameleonImageView facebookShareToggle;
    Space gridSpace;

    private final FeedItem feedItem;
    final String itemId;
    String sourceUrl;
    final UsageEvent$FlipItemNavFrom navFrom;
    private final String captionText;
    /**
     * Null when no target view was given or the bitmap could not be allocated; hasSnapshot checks
     * this to choose the simpler animations.
     */
    private Bitmap snapshotBitmap;

    View rootView;
    View touchOverlay;
    /**
     * Images keyed by URL that must be uploaded before the flip; when it is non-empty,
     * shareToMagazine uploads through InlineFlipUIController$4, which removes one key per returned
     * short URL.
     */
    Map<String, String> shortUrlMap;

    /**
     * Set in show when an account for that service exists, and combined with the caption length to
     * decide whether each share toggle is visible.
     */
    boolean hasTwitter;
    boolean hasFacebook;

    /**
     * Target item's bounds relative to the content view, set only when a snapshot was taken; the
     * floats below are filled in by the entry animation and reused by dismiss.
     */
    Rect targetRect;
    float snapshotScale;
    float snapshotCenterX;
    float snapshotCenterY;
    float targetCenterX;
    float targetCenterY;

    MagazineGridComponent magazineGridComponent;

    public InlineFlipUIController$OnDismissListener dismissListener;

    /**
     * Builds the controller for a feed item. With a target view it draws that view into an RGB_565
     * bitmap, picks the background colour and records where the view sits. Without one, or when
     * the bitmap allocation runs out of memory, the overlay uses the translucent dark background
     * at alpha 127 and has no snapshot.
     */
    public InlineFlipUIController(FlipboardActivity activity, View targetView, Section section, FeedItem feedItem, UsageEvent$FlipItemNavFrom navFrom) {
        this.activity = activity;
        this.contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        this.section = section;
        this.navFrom = navFrom;
        this.feedItem = feedItem;
        captionText = null;
        itemId = this.feedItem.id;
        // The item's own source URL wins; otherwise the primary item's is used, and if both are
        // null sourceUrl stays null.
        if (this.feedItem.sourceURL != null) {
            sourceUrl = this.feedItem.sourceURL;
        } else if (this.feedItem.getPrimaryItem().sourceURL != null) {
            sourceUrl = this.feedItem.getPrimaryItem().sourceURL;
        }

        int darkWithAlpha = activity.getResources().getColor(R.color.black_translucent);
        if (targetView != null) {
            try { //this can fail if we don't have enough space left
                snapshotBitmap = Bitmap.createBitmap(targetView.getWidth(), targetView.getHeight(), Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError e) {
                this.maxAlpha = 127;
                this.background = new ColorDrawable(darkWithAlpha);
                // Returning here leaves snapshotBitmap and targetRect null, so hasSnapshot is
                // false and the snapshot geometry is never used.
                return;
            }
            Canvas canvas = new Canvas(snapshotBitmap);
            // A fresh RGB_565 bitmap is black, so filling it first puts the light background
            // behind transparent parts of the view.
            canvas.drawColor(activity.getResources().getColor(R.color.background_light));
            targetView.draw(canvas);

            if (this.feedItem.hasImage()) {
                int[] dominantColors = this.feedItem.getImage().getDominantColors();
                if (dominantColors.length > 0) {
                    int dominantColor = dominantColors[0];
                    // blend a translucent black overlay over the dominant image color
                    float alpha = Color.alpha(1291845632) / 255f;
                    // Each channel mixes the overlay and dominant colour in proportion alpha to 1
                    // − alpha, and Color.rgb makes the result fully opaque.
                    float invAlpha = 1.0f - alpha;
                    float r = Color.red(1291845632) * alpha + Color.red(dominantColor) * invAlpha;
                    float g = Color.green(1291845632) * alpha + Color.green(dominantColor) * invAlpha;
                    float b = Color.blue(1291845632) * alpha + Color.blue(dominantColor) * invAlpha;
                    this.background = new ColorDrawable(Color.rgb((int) r, (int) g, (int) b));
                } else {
                    this.background = new ColorDrawable(darkWithAlpha);
                }
            } else {
                this.background = new ColorDrawable(darkWithAlpha);
            }
            this.maxAlpha = 255;

            // Both locations are in window coordinates, so subtracting them places the target in
            // the content view's space, where the overlay is added: a view at (40, 600) with
            // content at (0, 75) starts at (40, 525).
            int[] contentLocation = new int[2];
            int[] targetLocation = new int[2];
            this.contentView.getLocationInWindow(contentLocation);
            targetView.getLocationInWindow(targetLocation);
            int x = targetLocation[0] - contentLocation[0];
            int y = targetLocation[1] - contentLocation[1];
            targetRect = new Rect(x, y, x + targetView.getWidth(), y + targetView.getHeight());

        } else {
            this.background = new ColorDrawable(darkWithAlpha);
            this.maxAlpha = 127;
        }
    }

    /**
     * Builds a controller with no feed item and no snapshot, for an item known only by id and
     * source URL. The background is always the translucent dark colour at alpha 127.
     */
    public InlineFlipUIController(FlipboardActivity activity, Section section, String initialCaption, String itemId, String sourceUrl, UsageEvent$FlipItemNavFrom navFrom) {
        this.activity = activity;
        this.contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        this.section = section;
        this.navFrom = navFrom;
        this.feedItem = null;
        this.itemId = itemId;
        this.sourceUrl = sourceUrl;
        this.captionText = null;
        this.maxAlpha = 127;
        this.background = new ColorDrawable(activity.getResources().getColor(R.color.black_translucent));
        // A non-null initial caption is formatted by ShareHelper and handed, with the manager, to
        // a task posted on the UI thread.
        if (initialCaption != null) {
            String msg = ShareHelper.getCaptionText(this.activity, initialCaption);
            FlipboardManager flipboardManager = FlipboardManager.instance;
            flipboardManager.runOnUiThread(new InlineFlipUIController$7(this, flipboardManager, msg));
        }
    }

    /**
     * Registers for back presses, inflates the overlay with contentView as layout parent but not
     * attached, binds the views, then adds the root.
     */
    public final void show() {
        activity.addOnBackPressedListener(this);
        rootView = activity.getLayoutInflater().inflate(R.layout.inline_flip_overlay, contentView, false);
        // Binding has to come before every use of the view fields below.
        ButterKnife.inject(this, rootView);
        contentView.addView(rootView);

        // A null bitmap leaves the snapshot view empty.
        snapshot.setImageBitmap(snapshotBitmap);
        caption.setText(captionText);
        caption.addTextChangedListener(captionWatcher);

        rootView.setBackgroundDrawable(this.background);

        // Expects a Flipboard account with a profile; a null image URL falls back to the
        // placeholder avatar.
        String profileImage = FlipboardManager.instance.user.getAccount("flipboard").profile.getProfileImage();
        if (profileImage != null) {
            userAvatar.setImage(profileImage);
        } else {
            userAvatar.setBitmap(R.drawable.avatar_placeholder);
        }
        magazineGrid.setOnScrollListener(this);

        if (!hasSnapshot()) {
            header.setBackgroundColor(activity.getResources().getColor(R.color.black_translucent));
            headerDivider.setVisibility(View.GONE);
        }

        magazineGridComponent = new MagazineGridComponent(activity, magazineGrid);
        magazineGridComponent.selectedListener = this;
        magazineGridComponent.editable = false;

        topView.setOnClickListener(new InlineFlipUIController$1(this));

        final FlipboardManager flipboardManager = FlipboardManager.instance;
        List<Account> accounts = new ArrayList<Account>(flipboardManager.getAccounts());
        List<String> shareServices = flipboardManager.user.getShareServices();
        // Only twitter and facebook accounts matter; a toggle starts checked when its service is
        // also among the user's share services.
        for (Account account : accounts) {
            boolean accountLinked = shareServices != null && shareServices.contains(account.getService());
            switch (account.getService()) {
                case "twitter":
                    hasTwitter = true;
                    twitterShareToggle.setChecked(accountLinked);
                    break;
                case "facebook":
                    hasFacebook = true;
                    facebookShareToggle.setChecked(accountLinked);
                    break;
            }
        }
        // The toggles stay hidden while the caption is empty, matching shareToMagazine, which
        // ignores them then.
        twitterShareToggle.setVisibility(hasTwitter && caption.length() > 0 ? View.VISIBLE : View.GONE);
        facebookShareToggle.setVisibility(hasFacebook && caption.length() > 0 ? View.VISIBLE : View.GONE);

        // Sizes and animations need a finished layout, so they wait for the first pre-draw pass.
        rootView.getViewTreeObserver().addOnPreDrawListener(new InlineFlipUIController$2(this));


        UsageEvent unsupportedEvent = new UsageEvent(UsageEvent$EventAction.tap_flip, UsageEvent$EventCategory.magazine);
        int numMagazines = FlipboardManager.instance.user.getAllMagazines().size();
        unsupportedEvent.set(UsageEvent$CommonEventData.number_items, numMagazines);
        unsupportedEvent.set(UsageEvent$CommonEventData.nav_from, navFrom);
        unsupportedEvent.submit();
    }

    final boolean hasSnapshot() {
        return snapshotBitmap != null;
    }

    /**
     * Reverses the entry animation. The snapshot returns to the scale and offset of the target
     * rect, the header slides up, the magazine panel slides down by its own height and the divider
     * fades out. The background fades to 0 starting 100 ms in, over 125 ms, inside the 350 ms set.
     * The listener added at the end removes the overlay when the set finishes.
     */
    public final void dismiss(boolean byBackPressed) {
        ObjectAnimator backgroundAlphaAnimator = ObjectAnimator.ofInt(background, "alpha", 0);
        AnimatorSet set = new AnimatorSet();
        if (hasSnapshot()) {
            set.playTogether(
                    ObjectAnimator.ofFloat(snapshot, View.SCALE_X, snapshotScale),
                    ObjectAnimator.ofFloat(snapshot, View.SCALE_Y, snapshotScale),
                    ObjectAnimator.ofFloat(snapshot, View.TRANSLATION_X, targetCenterX - snapshotCenterX),
                    ObjectAnimator.ofFloat(snapshot, View.TRANSLATION_Y, targetCenterY - snapshotCenterY),
                    ObjectAnimator.ofFloat(header, View.TRANSLATION_Y, -header.getHeight()),
                    ObjectAnimator.ofFloat(magazineUiWrapper, View.TRANSLATION_Y, magazineUiWrapper.getHeight()),
                    ObjectAnimator.ofFloat(headerDivider, View.ALPHA, 0));
        } else {
            set.playTogether(
                    ObjectAnimator.ofFloat(header, View.TRANSLATION_Y, -header.getHeight()),
                    ObjectAnimator.ofFloat(magazineUiWrapper, View.TRANSLATION_Y, magazineUiWrapper.getHeight()),
                    ObjectAnimator.ofFloat(headerDivider, View.ALPHA, 0));
        }

        set.setDuration(350);
        backgroundAlphaAnimator.setStartDelay(100);
        backgroundAlphaAnimator.setDuration(125);
        set.setInterpolator(new DecelerateInterpolator(2f));

        set.start();
        backgroundAlphaAnimator.start();
        set.addListener(new InlineFlipUIController$3(this));
        hideKeyboard();
        // A back press leaves the listener registered; every other caller unregisters it here.
        if (!byBackPressed) {
            activity.removeOnBackPressedListener(this);
        }
    }

    @Override
    public final boolean onBackPressed() {
        dismiss(true);
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Drives the scroll effects while the grid's header row, the touch overlay, is on screen.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount <= 0) {
            return;
        }

        // With the header row first, the action bar follows its bottom edge but never goes above
        // translation 0, and the overlay darkens as the row scrolls away. A 1200 px header with
        // its bottom at 600 gives alpha 0.9 × 0.5 = 0.45, and a 100 px bar moves to 500.
        if (firstVisibleItem == 0) {
            View topChild = view.getChildAt(firstVisibleItem);
            AndroidUtil.setVisibility(gridActionBar, View.VISIBLE);
            gridActionBar.setTranslationY(Math.max(0, topChild.getBottom() - gridActionBar.getHeight()));
            // The scale factor equals the grid height below the header row's bottom, in pixels.
            gridBackground.setScaleY(view.getHeight() - topChild.getBottom());
            touchOverlay.setAlpha(0.9f * (1f - topChild.getBottom() / (float) topChild.getHeight()));
        } else {
            gridActionBar.setTranslationY(0);
            gridBackground.setScaleY(view.getHeight());
            touchOverlay.setAlpha(0.5f);
            hideKeyboard();
        }
    }

    /**
     * Assigned during construction, before either constructor body runs, and attached to the
     * caption in show.
     */
    private TextWatcher captionWatcher = new InlineFlipUIController$8(this);

    final boolean hideKeyboard() {
        // Uses the caption's window token and returns the input manager's result.
        return ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(caption.getWindowToken(), 0);
    }

    @Override
    public final void onMagazineSelected(Magazine magazine) {
        if (magazine.isDummyMagazine) {
            final FlipboardManager flipboardManager = FlipboardManager.instance;
            new Flap$CreateMagazineRequest(flipboardManager, flipboardManager.user)
                    .configureWithLink(magazine.title, magazine.magazineVisibility, magazine.link != null ? magazine.link.toString() : null, new InlineFlipUIController$5(this, flipboardManager));
        } else {
            shareToMagazine(magazine);
        }
        dismiss(false);
    }

    /**
     * Builds the flip usage event, collects the share targets and starts the flip, uploading
     * images first when shortUrlMap has entries. The hasFlippedIntoMagazine preference and the
     * confirmation toast are set as soon as the request is issued, before any result arrives.
     */
    final void shareToMagazine(Magazine magazine) {
        final String caption = this.caption.getText().toString();
        final UsageEvent usageEvent = new UsageEvent(UsageEvent$EventAction.flip, UsageEvent$EventCategory.item);

        // Strips a leading auth/ from the remote id, so auth/abc becomes abc; other ids, including
        // null, pass through unchanged.
        String mid = magazine.remoteid != null && magazine.remoteid.startsWith("auth/") ? magazine.remoteid.substring(5) : magazine.remoteid;

        final List<String> targets = new ArrayList<String>();
        if (this.caption.length() > 0) {
            if (twitterShareToggle.isChecked()) {
                targets.add("twitter");
            }
            if (facebookShareToggle.isChecked()) {
                targets.add("facebook");
            }
        }
        if (section != null) {
            usageEvent.set(UsageEvent$CommonEventData.section_id, section.tocSection.remoteid);
            usageEvent.set(UsageEvent$CommonEventData.partner_id, section.meta.partnerId);
        }
        usageEvent.set(UsageEvent$CommonEventData.type, magazine.isMagazineVisible() ? UsageEvent$EventDataType.public_mag : UsageEvent$EventDataType.private_mag);
        usageEvent.set(UsageEvent$CommonEventData.magazine_name, magazine.title);
        usageEvent.set(UsageEvent$CommonEventData.magazine_category, magazine.magazineCategory == null ? "" : magazine.magazineCategory);
        usageEvent.set(UsageEvent$CommonEventData.magazine_id, mid);
        usageEvent.set(UsageEvent$CommonEventData.method, caption.length() == 0 ? UsageEvent$EventDataMethod.without_caption : UsageEvent$EventDataMethod.with_caption);
        usageEvent.set(UsageEvent$CommonEventData.target_id, targets);
        // number_items carries the caption length here.
        usageEvent.set(UsageEvent$CommonEventData.number_items, caption.length());
        usageEvent.set(UsageEvent$CommonEventData.nav_from, navFrom);
        usageEvent.set(UsageEvent$CommonEventData.item_id, itemId);
        usageEvent.set(UsageEvent$CommonEventData.url, sourceUrl);
        if (feedItem != null) { // not all inline flips will have a feedItem
            usageEvent.set(UsageEvent$CommonEventData.item_type, feedItem.type);
            usageEvent.set(UsageEvent$CommonEventData.item_partner_id, feedItem.getPartnerID());
            usageEvent.set(UsageEvent$CommonEventData.item_sponsored_campaign, feedItem.sponsoredCampaign);
            if (UsageEvent$FlipItemNavFrom.detail.equals(navFrom)) {
                usageEvent.set(UsageEvent$CommonEventData.display_style, feedItem.getDisplayStyle());
            }
        }

        if (magazine.magazineIsDefault) {
            usageEvent.set(UsageEvent$CommonEventData.magazine_type, AndroidUtil.concat("default_", magazine.title));
        }
        String sourceSectionId = section == null ? null : section.tocSection.remoteid;
        final ServiceReloginObserver observer = ShareHelper.createFlipObserver(activity, usageEvent, magazine, sourceSectionId);

        // The magazine target goes first, followed by the social service names, so the raw list
        // holds both kinds.
        final List targetObjects = new ArrayList();
        targetObjects.add(magazine.magazineTarget);
        targetObjects.addAll(targets);
        if (shortUrlMap != null && shortUrlMap.size() > 0) {
            InlineFlipUIController$4 flipObserver = new InlineFlipUIController$4(this, observer, targetObjects, caption, magazine);
            ShareHelper.uploadImagesAndFlip(flipObserver, observer, shortUrlMap, targetObjects, caption, itemId, magazine.service, sourceUrl, section, activity);
        } else {
            ShareHelper.flipItem(observer, targetObjects, caption, itemId, magazine.service, sourceUrl, section);
        }
        FlipboardManager.instance.sharedPreferences.edit().putBoolean("hasFlippedIntoMagazine", true).apply();
        FLToast.show(activity, String.format(activity.getString(R.string.flipped_into_format), magazine.title));
    }

    @Override
    public final void onNewMagazineSelected() {
        // Opens GenericDialogFragmentActivity for a result; its outcome goes to
        // InlineFlipUIController$6.
        final Intent intent = new Intent(activity, GenericDialogFragmentActivity.class);
        intent.putExtra("fragment_type", 0);
        activity.startActivityForResult(intent, 2732, new InlineFlipUIController$6(this));
    }

    @Override
    public final void onItemSelected(FeedItem item) {
    }

}
