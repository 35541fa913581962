/*
 * Plays one YouTube video in a player fragment and shows an inverted action bar with like, source
 * and social actions for the feed item. onCreate builds the action bar menu, with one layout for
 * tablets and another for phones, reads the video id from the intent extras and adds the fragment
 * from YouTubeHelper to the player container. The player callback keeps the player, registers this
 * activity for fullscreen changes and loads the video; onPause and onDestroy then act on that
 * stored player. The fromSection flag links the entry tracking in onCreate to the exit tracking in
 * onDestroy. On tablets a two-finger gesture that does not spread the fingers closes the screen,
 * and finish returns the active time to the caller.
 */
package flipboard.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.android.youtube.player.internal.m;
import com.google.android.youtube.player.internal.z;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.SocialFormatter;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.FLActionBarMenu;
import flipboard.gui.actionbar.FLActionBarMenuItem;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.usage.UsageEvent;
import flipboard.util.AndroidUtil;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.util.SocialHelper;
import flipboard.util.YouTubeHelper;

public class YouTubePlayerActivity extends FeedActivity implements YouTubePlayer.OnFullscreenListener, YouTubePlayer.OnInitializedListener {
    private FLActionBar actionBar;
    /**
     * Set only when both section and item exist, from the item's service; otherwise it stays null
     * and is passed as null to the like and icon helpers.
     */
    private ConfigService config;
    /**
     * Read from the extras in onCreate; when true, onCreate reports entering the item and
     * onDestroy reports leaving it.
     */
    private boolean fromSection;
    private static Log logger = YouTubeHelper.log;
    private YouTubePlayerSupportFragment playerFragment;
    /**
     * Null until the player callback runs and again after onDestroy, so onPause checks it before
     * use.
     */
    private YouTubePlayer youTubePlayer;
    /**
     * Comes only from the "youtube_video_id" extra, and is handed to a freshly created player.
     */
    private String videoId;


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (section != null && item != null) {
            config = FlipboardManager.instance.getConfigService(item.service);
        }

        // With no item and no extras there is nothing to play or describe, so the activity closes
        // before inflating its layout.
        if (item == null && getIntent().getExtras() == null) {
            finish();
            return;
        }

        setContentView(R.layout.youtube_player_activity);

        this.actionBar = (FLActionBar) findViewById(R.id.action_bar);
        // Inversion is set before setup and refresh so that the first draw already uses the
        // inverted style.
        this.actionBar.setInverted(true);
        this.actionBar.setup();
        this.actionBar.refresh();
        actionBar = (FLActionBar) findViewById(R.id.action_bar);
        if (actionBar != null) {
            final FLActionBarMenu menu = new FLActionBarMenu(this);
            if (item != null) {
                // Tablets get the full set of item actions on the original item; phones get
                // separate like and source buttons built from the primary item.
                if (FlipboardApplication.instance.tabletMode) {
                    // Actions and the source card refer to the original behind the primary item,
                    // not to the wrapper item.
                    final FeedItem original = item.getPrimaryItem().getOriginal();
                    // The source button appears only outside the launch activity and only when the
                    // original's primary item has a social card.
                    if (User.isNotInLaunchActivity() && SocialHelper.hasSocialCard(original.getPrimaryItem())) {
                        FLActionBarMenuItem infoButton = menu.addItem(3, R.string.item_context_source);
                        infoButton.setButtonIcon(AndroidUtil.getSourceIcon(this.config));
                        infoButton.setButtonStyle(FLActionBar.FLActionBarButtonStyle.INVERTED);
                        infoButton.clickListener = new MenuItem.OnMenuItemClickListener() {
                            @Override public boolean onMenuItemClick(MenuItem item) {
                                SocialHelper.openSocialCard(original.getPrimaryItem(), section, YouTubePlayerActivity.this, UsageEvent.SocialCardNavFrom.detail_button);
                                return true;
                            }
                        };
                        infoButton.showAsButton = true;
                        infoButton.setShowAsAction(1);
                        infoButton.getActionView().setContentDescription(getString(R.string.item_context_source));
                    }
                    menu.addItemActions(this, section, original, FLActionBar.FLActionBarButtonStyle.INVERTED, true, item);
                    addSocialActions(menu, original, section, this);
                } else {
                    if (item != null) {
                        final FeedItem primaryItem = item.getPrimaryItem();
                        this.actionBar.setInverted(true);
                        this.actionBar.refresh();

                        // The like button is added only when the item allows likes under the
                        // current service config.
                        if (primaryItem.canLike(config)) {
                            // The Menu.FIRST id lets the click listener find this same button
                            // again through findMenuItem.
                            FLActionBarMenuItem likeButton = menu.addTitledItem(
                                Menu.NONE, Menu.FIRST, Menu.NONE,
                                JavaUtil.toTitle(SocialFormatter.getLikeLabel(this, config)), Menu.NONE);
                            likeButton.setButtonIcon(AndroidUtil.getLikeIcon(config));
                            likeButton.setButtonStyle(FLActionBar.FLActionBarButtonStyle.INVERTED);
                            likeButton.toggleable = true;
                            boolean hasLiked = primaryItem.isLiked();
                            likeButton.setToggled(hasLiked);
                            likeButton.showAsButton = true;
                            likeButton.setShowAsAction(1);
                            likeButton.clickListener = new MenuItem.OnMenuItemClickListener() {

                                @Override public boolean onMenuItemClick(MenuItem menuItem) {
                                    // After toggling, the listener reads isLiked back from the
                                    // item instead of flipping the button locally, so the button
                                    // always shows the item's stored state.
                                    SocialHelper.toggleLike(primaryItem, YouTubePlayerActivity.this, section);
                                    FLActionBarMenuItem likeButton = menu.findMenuItem(Menu.FIRST);
                                    likeButton.setToggled(primaryItem.isLiked());
                                    return true;
                                }
                            };
                        }

                        // On phones the social card check uses the item itself rather than its
                        // original.
                        if (SocialHelper.hasSocialCard(item)) {
                            FLActionBarMenuItem infoButton = menu.addItem(3, R.string.item_context_source);
                            infoButton.setButtonIcon(AndroidUtil.getSourceIcon(this.config));
                            infoButton.setButtonStyle(FLActionBar.FLActionBarButtonStyle.INVERTED);
                            infoButton.clickListener = new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    SocialHelper.openSocialCard(YouTubePlayerActivity.this.item, section, YouTubePlayerActivity.this, UsageEvent.SocialCardNavFrom.detail_button);
                                    return true;
                                }
                            };
                            infoButton.showAsButton = true;
                            infoButton.setShowAsAction(1);
                        }
                        addServiceSocialActions(menu, item, config, true);
                    }
                    // Only the phone branch passes the menu through the superclass menu setup.
                    super.onCreateOptionsMenu(menu);
                }
            }
            // The menu is attached even when item is null, in which case it has no entries.
            actionBar.setMenu(menu);

        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("youtube_video_id")) {
                videoId = bundle.getString("youtube_video_id");
            }
        }

        // A screen with neither a video id nor an item has nothing to show.
        if (videoId == null && item == null) {
            this.finish();
        }

        // The fragment is created only once per instance; the existing one is reused.
        if (playerFragment == null) {
            playerFragment = YouTubeHelper.createPlayerFragment(this);
        }

        if (bundle != null) {
            // A missing "fromSection" extra reads as false, so no tracking happens.
            fromSection = bundle.getBoolean("fromSection");
            if (fromSection) {
                // The discovery source is optional; when its nested bundle is absent, null is
                // reported as the source.
                Bundle contentDiscoveryBundle = bundle.getBundle("extra_content_discovery_from_source");
                String contentDiscoverySource = null;
                if (contentDiscoveryBundle != null) {
                    contentDiscoverySource = contentDiscoveryBundle.getString("source");
                }
                DetailActivity.trackItemEntered(item, section, contentDiscoverySource);
            }
        }

        // This runs after setContentView because player_container only exists once the layout has
        // been inflated.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.player_container, playerFragment);
        transaction.commit();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * SERVICE_MISSING, SERVICE_DISABLED and SERVICE_VERSION_UPDATE_REQUIRED lead to a dialog with
     * a recovery action; any other result is shown as a long toast with the result's name.
     */
    @Override public final void a(YouTubeInitializationResult errorReason) {
        int serviceErrorType;
        switch (errorReason) {
        case SERVICE_MISSING:
        case SERVICE_DISABLED:
        case SERVICE_VERSION_UPDATE_REQUIRED:
            serviceErrorType = 1;
            break;
        default:
            serviceErrorType = 0;
            break;
        }
        if (serviceErrorType != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            Intent recoveryIntent = null;
            // Missing and outdated service share one way of building the recovery intent; a
            // disabled service uses another.
            switch (errorReason) {
            case SERVICE_MISSING:
            case SERVICE_VERSION_UPDATE_REQUIRED:
                recoveryIntent = z.b(z.a(this));
                break;
            case SERVICE_DISABLED:
                recoveryIntent = z.a(z.a(this));
                break;
            }

            // The dialog's positive button carries the recovery intent chosen above.
            YouTubeInitializationResult.a okButtonClickListener = new YouTubeInitializationResult.a(this, recoveryIntent);

            Dialog youTubeDialog = null;

            m message = new m(this);
            switch (errorReason) {
            case SERVICE_MISSING:
                youTubeDialog = builder.setTitle(message.b).setMessage(message.c)
                                       .setPositiveButton(message.d, okButtonClickListener).create();
                break;
            case SERVICE_DISABLED:
                youTubeDialog = builder.setTitle(message.e).setMessage(message.f)
                                       .setPositiveButton(message.g, okButtonClickListener).create();
                break;
            case SERVICE_VERSION_UPDATE_REQUIRED:
                youTubeDialog = builder.setTitle(message.h).setMessage(message.i)
                                       .setPositiveButton(message.j, okButtonClickListener).create();
                break;

            // Only the three service cases reach this switch, so this branch is not expected to
            // run.
            default:
                throw new IllegalArgumentException("Unexpected errorReason: " + errorReason.name());
            }
            youTubeDialog.show();
        }
        else {
            Toast.makeText(this, String.format(getString(R.string.youtube_error_video_playback), errorReason.toString()), Toast.LENGTH_LONG)
                 .show();
        }
    }

    @Override
    public final void a(YouTubePlayer player, boolean wasRestored) {
        // The player is kept so that onPause and onDestroy can reach it later.
        this.youTubePlayer = player;
        player.a(8);
        player.a(4);
        player.setOnFullscreenListener(this);

        // A restored player keeps its own state, so the video is loaded only on a fresh
        // initialization.
        if (!wasRestored) {
            player.a(videoId);
        }
    }

    @Override
    public final void onFullscreen(boolean isFullScreen) {
        // In fullscreen the action bar is removed from the layout, and it comes back when
        // fullscreen ends.
        if (isFullScreen) {
            if (actionBar != null) {
                AndroidUtil.setVisibility(actionBar, View.GONE);
            }
        }
        else {
            if (actionBar != null) {
                AndroidUtil.setVisibility(actionBar, View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        // An IllegalStateException from the player is logged so that super.onPause still runs.
        try {
            if (youTubePlayer != null && !youTubePlayer.c()) {
                youTubePlayer.b();
            }
        }
        catch (IllegalStateException e) {
            Log.main.error(e);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The reference is cleared after the call so that no later code uses the player again.
        if (youTubePlayer != null) {
            youTubePlayer.a();
            youTubePlayer = null;
        }

        if (fromSection) {
            // This pairs with the entry tracking in onCreate and uses the accumulated timeSpent.
            DetailActivity.trackItemExited(item, section, 1, 1, timeSpent, null);
        }
        super.onDestroy();
    }

    @Override
    protected final void overrideExitTransition() {
        // There is no enter animation; the closing screen slides down.
        overridePendingTransition(0, R.anim.slide_down);
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (FlipboardApplication.instance.tabletMode) {
            int actionCode = ev.getAction();
            // The distance between the first two pointers is taken on every event; for pointers at
            // (100,100) and (400,500), dx=300 and dy=400, giving 500.
            if (ev.getPointerCount() >= 2) {
                double dx = Math.abs(ev.getX(0) - ev.getX(1));
                double dy = Math.abs(ev.getY(0) - ev.getY(1));
                pinchDistance = Math.sqrt(Math.pow(dx, 2.0) + Math.pow(dy, 2.0));
            }
            // The start distance is captured when the second finger lands.
            if ((ev.getPointerCount() == 2 && actionCode == MotionEvent.ACTION_DOWN)
                || actionCode == MotionEvent.ACTION_POINTER_2_DOWN) {
                pinchStartDistance = pinchDistance;
            }
            // The mask test matches the pointer-up codes 6 and 7 as well as indexed pointer-up
            // actions. For example, a start of 500 and an end of 540 is at most 550 (500 × 1.1),
            // so the screen closes; an end of 600 resets the start to 0 instead.
            if (actionCode == MotionEvent.ACTION_UP || (actionCode & MotionEvent.ACTION_POINTER_UP) == MotionEvent.ACTION_POINTER_UP) {
                // a pinch that did not spread the fingers closes the player
                if (pinchStartDistance > 0.0 && pinchDistance <= pinchStartDistance * 1.1) {
                    finish();
                    return true;
                }
                pinchStartDistance = 0;
            }
            // Events with more than one pointer are consumed by the gesture check and never reach
            // the views.
            if (ev.getPointerCount() > 1) {
                return false;
            }
            try {
                result = super.dispatchTouchEvent(ev);
            }
            catch (IllegalArgumentException e) {
                Log.main.error(e);
                result = false;
            }
        }
        else {
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }

    @Override public final String getItemType() {
        return "item";
    }

    @Override public final FLActionBar getFLActionBar() {
        return this.actionBar;
    }

    /**
     * Distances are in pixels; a start value of 0 means no pinch is in progress.
     */
    private double pinchDistance;
    private double pinchStartDistance;

    @Override public void finish() {
        Intent resultData = new Intent();
        long now = System.currentTimeMillis();
        // Active time is timeSpent plus the milliseconds since resumeTime, when resumeTime is set;
        // for example, 5000 plus a resume 2000 earlier gives 7000.
        long secondsSpent = timeSpent;
        long activeTimeSpent = secondsSpent;
        if (this.resumeTime > 0) {
            activeTimeSpent += now - resumeTime;
        }
        resultData.putExtra("extra_result_active_time", activeTimeSpent);
        resultData.putExtra("usage_intent_extra_flipcount", 1);
        // Result code 3 carries the active time and a flip count of 1 back to the caller.
        setResult(3, resultData);
        super.finish();
    }
}
