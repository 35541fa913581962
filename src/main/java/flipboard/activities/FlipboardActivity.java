/*
 * Common base for the app's activities. Lifecycle callbacks keep public flags that other code
 * reads, report the activity to the FlipboardManager, and record time on screen under the name
 * from getUsageScreenName. Back presses go first to registered listeners, newest first. Results of
 * activities started through startActivityForResult with a listener are routed by request code.
 * Helpers build simple screens in code and, on resume with setup finished, check for a due update
 * or rating prompt.
 */
package flipboard.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLEditText;
import flipboard.gui.FLToast;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.io.DownloadManager;
import flipboard.io.NetworkManager;
import flipboard.io.UsageEventV1;
import flipboard.model.FeedItem;
import flipboard.service.DialogHandler;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the app's activities: gives them the manager and settings, tracks whether the activity
 * is running and in front, lets views take the back key, delivers activity results to
 * listeners, and shows the prompts that are due (update, rating) once setup is finished.
 */
public class FlipboardActivity extends FragmentActivity {
    public static final Log log = Log.getLog("activities");

    /**
     * Takes the back key before the activity does; returns true when it used it.
     */
    public interface OnBackPressedListener {
        boolean onBackPressed();
    }

    /**
     * Gets the result of an activity started with startActivityForResult(intent, code, listener).
     */
    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /** The manager; flipboardManager is the same object. */
    public final FlipboardManager manager = FlipboardManager.instance;
    /**
     * Alias field; both names refer to FlipboardManager.instance as it was when the activity
     * object was created.
     */
    public final FlipboardManager flipboardManager = manager;
    /** The "flipboard_settings" preferences. */
    public final SharedPreferences prefs = manager.sharedPreferences;

    /** Between onStart and onStop. */
    public boolean isRunning;
    /** Between onResume and onPause, when dialogs may be shown; resumed and foreground are set with it. */
    public boolean isActive;
    public boolean resumed;
    public boolean foreground;
    /**
     * Follows onWindowFocusChanged. A resumed activity can still lack focus, for example while a
     * dialog covers it.
     */
    public boolean hasFocus;
    /** False while the activity is still setting the user up; due prompts then wait. */
    public boolean finishedSetup = true;
    /** False for activities that animate their own entry and exit. */
    public boolean useDefaultTransition = true;

    /** Whether paging gestures may scroll; views like carousels turn it off while they scroll. */
    public boolean pageScrollEnabled = true;
    public boolean pageScrollSaved;
    public boolean savedPageScrollEnabled;

    /**
     * Kept in the order the listeners were added; onBackPressed asks them from the end.
     */
    private final List<OnBackPressedListener> backPressedListeners = new ArrayList<>();
    /**
     * One listener per request code; registering a code again replaces the earlier listener.
     */
    private final SparseArray<ActivityResultListener> resultListeners = new SparseArray<>();
    /**
     * Start of the current resumed stretch in ms. It is 0 while paused, which onPause treats as
     * nothing to record.
     */
    private long resumeTime;
    /**
     * Set only by setSupportActionBar. While it is null, getFLActionBar searches the layout
     * instead.
     */
    private FLActionBar actionBar;
    /**
     * The progress dialog shown last, or null once it has been dismissed.
     */
    private FLProgressDialogFragment progress;

    @Override
    protected void onStart() {
        super.onStart();
        isRunning = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        resumed = true;
        foreground = true;
        resumeTime = System.currentTimeMillis();
        // Registers this activity as the manager's current activity; onDestroy clears that only if
        // it still points here.
        manager.setCurrentActivity(this);
        // Activities that set finishedSetup to false get no prompt check on resume. They can call
        // checkPendingActions themselves once setup is done.
        if (finishedSetup) {
            checkPendingActions();
        }
    }

    @Override
    protected void onPause() {
        isActive = false;
        resumed = false;
        foreground = false;
        manager.onActivityPaused(this);
        String screenName = getUsageScreenName();
        // Example: name "item", resumed at 1000 ms and paused at 61000 ms records 60000 ms under
        // "screen.item". Unnamed screens, and pauses with no open stretch, record nothing.
        if (screenName != null && resumeTime > 0) {
            UsageEventV1.recordDuration("screen." + screenName, System.currentTimeMillis() - resumeTime);
        }
        // Reset so that a further pause without a resume records nothing.
        resumeTime = 0;
        super.onPause();
    }

    @Override
    protected void onStop() {
        isRunning = false;
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.hasFocus = hasFocus;
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition(0, 0) right after finish turns off the system exit animation
        // for screens that run their own.
        if (!useDefaultTransition) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * The name of the screen in usage reports; null for screens that are not reported.
     */
    public String getUsageScreenName() {
        return null;
    }

    /*
     * Toasts, alerts and the action bar
     */

    public final FLToast getToaster() {
        // Each call builds a new FLToast for this activity; getToast, getToastHelper and
        // getMessageBar are other names for this call.
        return new FLToast(this);
    }

    public final FLToast getToast() {
        return getToaster();
    }

    public final FLToast getToastHelper() {
        return getToaster();
    }

    public final FLToast getMessageBar() {
        return getToaster();
    }

    /**
     * Shows the alert unless the activity has gone to the background.
     */
    public final void showAlert(FLAlertDialog.Builder builder) {
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * The action bar set with setSupportActionBar, else the one in the activity's layout, or null
     * when it has none.
     */
    public FLActionBar getFLActionBar() {
        // Without a set bar, the layout is searched for R.id.action_bar on every call, and the
        // view found is cast to FLActionBar.
        return actionBar != null ? actionBar : (FLActionBar) findViewById(R.id.action_bar);
    }

    /**
     * Makes the bar (a toolbar of the layout) the activity's action bar, showing its title.
     */
    public void setSupportActionBar(FLActionBar bar) {
        actionBar = bar;
        // The title is read at this point, so setTitle must come before this call for the bar to
        // show it.
        bar.attachToActivity(this, getTitle());
    }

    /*
     * Screens built in code
     */

    /**
     * Shows the content under an action bar with the home button and the title; the content
     * takes the rest of the screen. Returns the bar, which is the activity's action bar.
     */
    protected final FLActionBar setContentViewWithActionBar(View content, CharSequence title) {
        // Height 0 with weight 1 lets the content fill whatever height the bar leaves.
        return setContentViewWithActionBar(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1), title);
    }

    private FLActionBar setContentViewWithActionBar(View content, LinearLayout.LayoutParams params, CharSequence title) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FLActionBar bar = new FLActionBar(this);
        bar.configure(true, true);
        // The bar gets a fixed height from R.dimen.action_bar_height, above the content.
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.action_bar_height)));
        root.addView(content, params);
        setContentView(root);
        // The title is set before setSupportActionBar, which passes getTitle() to the bar.
        setTitle(title);
        setSupportActionBar(bar);
        return bar;
    }

    /**
     * Shows a form under the action bar: a padded column, returned for the caller to fill.
     */
    protected final LinearLayout setFormContentView(CharSequence title) {
        // 16 dp converted to pixels and truncated: 32 px on a density-2 screen, 24 px at density
        // 1.5.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding, padding, padding);
        // A wrap-content height keeps the form only as tall as its fields, instead of stretching
        // it under the bar.
        setContentViewWithActionBar(form, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), title);
        return form;
    }

    /**
     * Adds the view to the form across its width.
     */
    protected static <T extends View> T addToForm(LinearLayout form, T view) {
        form.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Adds a one-line text field of the input type across the form; the watcher follows its text.
     */
    protected final FLEditText addFormField(LinearLayout form, CharSequence hint, int inputType, TextWatcher watcher) {
        FLEditText field = new FLEditText(this);
        field.setHint(hint);
        field.setSingleLine(true);
        field.setInputType(inputType);
        field.addTextChangedListener(watcher);
        return addToForm(form, field);
    }

    /**
     * Adds a button across the form; a tap on it calls the listener.
     */
    protected final FLButton addFormButton(LinearLayout form, int text, View.OnClickListener listener) {
        FLButton button = new FLButton(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return addToForm(form, button);
    }

    /**
     * Shows a progress dialog with the message until dismissProgress.
     */
    protected final void showProgress(int message) {
        // Only the latest dialog is held for dismissProgress.
        progress = new FLProgressDialogFragment();
        progress.setMessage(message);
        progress.show(getSupportFragmentManager(), "progress");
    }

    protected final void dismissProgress() {
        if (progress != null) {
            // dismissAllowingStateLoss works even after the activity has saved its state. Clearing
            // the field makes a second call do nothing.
            progress.dismissAllowingStateLoss();
            progress = null;
        }
    }

    /**
     * Shows the server's description of a refused request in an alert, or the fallback message
     * when it gave none.
     */
    protected final void showRequestError(int title, String description, int fallbackMessage) {
        // A null or empty description falls back, so a description of "" shows
        // getString(fallbackMessage).
        String message = description != null && description.length() > 0 ? description : getString(fallbackMessage);
        DialogHandler.showAlertDialog(this, getString(title), message, true);
    }

    /*
     * What the activity shows
     */

    public Section getCurrentSection() {
        return null;
    }

    protected String getCurrentSectionId() {
        Section section = getCurrentSection();
        // Null when there is no current section; otherwise the section's tocSection.remoteid.
        return section != null ? section.tocSection.remoteid : null;
    }

    /**
     * The items on screen; by default those of the current section.
     */
    public List<FeedItem> getCurrentItems() {
        Section section = getCurrentSection();
        // No section, or no items, gives an empty list rather than null, so callers can loop
        // without checks.
        if (section == null || section.items == null) {
            return Collections.emptyList();
        }
        // A new list, so callers may change it, and later changes to the section's list do not
        // reach it.
        return new ArrayList<>(section.items);
    }

    public boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * Fetches the images of the items on screen into the download cache.
     */
    public void prefetchImages() {
        for (FeedItem item : getCurrentItems()) {
            // Items without an image URL are skipped.
            String url = item.getImageUrl();
            if (url != null) {
                // Each download gets its own PrefetchObserver, which releases the download once it
                // ends.
                DownloadManager.instance.getDownload(url, false, false).addObserver(new FlipboardActivity$PrefetchObserver());
            }
        }
    }

    /**
     * Applies a changed font size to this screen by building it again.
     */
    public void refreshFontSize() {
        // recreate rebuilds the activity, so its views are made again with the new font size.
        recreate();
    }

    /*
     * Back key and activity results
     */

    public final void addOnBackPressedListener(OnBackPressedListener listener) {
        backPressedListeners.add(listener);
    }

    public final void removeOnBackPressedListener(OnBackPressedListener listener) {
        backPressedListeners.remove(listener);
    }

    @Override
    public void onBackPressed() {
        // the listener added last is asked first
        for (int i = backPressedListeners.size() - 1; i >= 0; i--) {
            // The first listener that returns true stops the search. If none does, the activity
            // handles the key itself.
            if (backPressedListeners.get(i).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    public final void startActivityForResult(Intent intent, int requestCode, ActivityResultListener listener) {
        // Stored before the activity starts, so the result finds its listener whenever it arrives.
        resultListeners.put(requestCode, listener);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultListener listener = resultListeners.get(requestCode);
        if (listener != null) {
            // Removed before the call, so a listener that registers again under the same code
            // inside its callback keeps that new registration.
            resultListeners.remove(requestCode);
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*
     * Prompts that are due
     */

    /**
     * Shows the update prompt when config.json names a newer version, or else the rating prompt
     * when the user has used the app long enough.
     */
    public final void checkPendingActions() {
        // Nothing is shown unless the activity is active, not finishing, and the network is
        // connected.
        if (!isActive || isFinishing() || !NetworkManager.instance.isConnected()) {
            return;
        }
        // At most one prompt per call, and the update prompt takes precedence over the rating
        // prompt.
        if (manager.isUpdatePromptDue()) {
            manager.recordUpdatePromptShown();
            manager.showUpdatePrompt(this);
        } else if (manager.isRatePromptDue()) {
            manager.showRatePrompt(this);
        }
    }

    public final void checkPendingActionsDelayed(int delayMillis) {
        // Runs later through the manager. checkPendingActions repeats its own checks at that
        // point, so a screen that has left by then shows nothing.
        manager.postDelayed(delayMillis, new Runnable() {
            @Override
            public void run() {
                checkPendingActions();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points here, so a newer screen that has already become
        // current keeps its place.
        if (manager.currentActivity == this) {
            manager.currentActivity = null;
        }
        // The listeners are dropped so the destroyed activity no longer holds them.
        backPressedListeners.clear();
        super.onDestroy();
    }
}
