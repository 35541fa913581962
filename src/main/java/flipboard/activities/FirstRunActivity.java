/*
 * Runs the first launch flow. onCreate picks one of three layouts: the FirstRunView category grid
 * for tablets and fresh signed-out users, a lone cover page, or a two-page vertical pager of cover
 * and category picker. Selections, config and TOC observer are restored across configuration
 * changes. Finishing selection does one of three things: it adds sections for a signed-in user,
 * starts a build through tryBeginBuildingFlipboard, or sends a new user to create an account,
 * whose result resumes the build after sync. onResume and onPause log enter and exit usage events
 * gated by accountSyncPending and actionSucceeded, and onDestroy schedules reminder or survey
 * alarms that onResume cancels again.
 */
package flipboard.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;

import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.abtest.testcase.ComebackNotificationExperiment;
import flipboard.abtest.testcase.SplashScreenTest;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.firstrun.FirstRunView;
import flipboard.gui.firstrun.FirstRunView$PageType;
import flipboard.gui.firstrun.SelectCategoriesGrid;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.FirstRunSection;
import flipboard.notifications.FLNotification;
import flipboard.service.DialogHandler;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$AppEnterNavFrom;
import flipboard.usage.UsageEvent$CommonEventData;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.usage.UsageEvent$FollowFrom;
import flipboard.usage.UsageEvent$MethodEventData;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.Log;
import flipboard.util.TOCBuilder;
import flipboard.util.TOCBuilder$TOCBuilderObserver;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FirstRunActivity extends FlipboardActivity {
    /**
     * Config offering the sections to choose from. It is loaded in onCreate or carried over in the
     * retained DataHolder, and passed to the TOC builder.
     */
    ConfigFirstLaunch firstLaunchConfig;
    /**
     * Sections the user has picked. As a HashSet, toggling a tile adds or removes its section at
     * most once. It is seeded with preselected sections only when the grid is shown.
     */
    Set<FirstRunSection> selectedSections;

    /**
     * Minimum number of picked sections for the done button to be enabled; with 1, an empty
     * selection disables it.
     */
    private static int minSelectedSections = 1;

    /**
     * Observer of the current TOC build. It is replaced on each tryBeginBuildingFlipboard call,
     * and the settings timer polls its finished flag to stop waiting.
     */
    TOCBuilder$TOCBuilderObserver tocObserver;

    private FirstRunView firstRunView;
    /**
     * True on tablets or for a fresh install that is not signed in. The grid is then the content,
     * and its page index is saved across recreation.
     */
    private boolean showFirstRunView;
    /**
     * True when only the cover page is shown; its button then ends first run instead of paging to
     * the category picker.
     */
    boolean showCoverOnly;
    /**
     * Set only in the pager layout and null otherwise, which onBackPressed and onActivityResult
     * check before use.
     */
    VerticalViewPager pager;
    /**
     * Start of the debug tap window used by onFirstLaunchClick; zero until the first counted tap.
     */
    private long lastTapTime = 0;
    private int tapCount = 0;
    /**
     * Keeps onDestroy from scheduling alarms more than once per instance; cleared on each resume.
     */
    private boolean stayAwakeStarted;

    /**
     * Static so that link spans and result handlers can set it. It is reset on each resume and
     * reported as the success value of the exit event in onPause.
     */
    static boolean actionSucceeded;
    /**
     * While true, onResume and onPause skip their usage events. It is set when the exit was
     * already recorded or an account is syncing, and cleared when the user is synced or the build
     * fails.
     */
    boolean accountSyncPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a prior launch the activity finishes; the isFinishing check then skips all
        // setup, and onResume redirects to LaunchActivity.
        if (!LaunchActivity.hasLaunched())
            finish();

        if (!isFinishing()) {
            // Example: a phone with a fresh install, signed out, gets the grid; a signed-in fresh
            // install of a trial build gets the cover-only layout instead.
            showFirstRunView = FlipboardApplication.instance.tabletMode ||
                    (User.isFreshInstall() && !manager.user.isSignedIn());
            showCoverOnly = FlipboardApplication.instance.isTrialBuild() &&
                    (User.isFreshInstall() && manager.user.isSignedIn());
            // Outside the splash screen test, a returning signed-in user also sees only the cover.
            if (!SplashScreenTest.isEnabled() && !User.isFreshInstall() && manager.user.isSignedIn()) {
                showCoverOnly = true;
            }

            finishedSetup = false;
            // Non-null after a configuration change. The retained selections, config and observer
            // are reused, so the choices and any running build survive rotation without reloading
            // the config.
            FirstRunActivity$DataHolder data = (FirstRunActivity$DataHolder) getLastCustomNonConfigurationInstance();
            if (data != null) {
                selectedSections = data.selectedSections;
                firstLaunchConfig = data.firstLaunchConfig;
                tocObserver = data.tocObserver;
            } else {
                try {
                    // Loading can throw IOException. Without the config there is nothing to offer,
                    // so the activity finishes and returns before any view is set.
                    firstLaunchConfig = FlipboardManager.instance.loadFirstLaunchConfig();
                } catch (IOException e) {
                    // if we've ended up here, we failed to load the first launch config
                    Log.main.error("Exception loading first launch config, can't create a new flipboard now");
                    finish();
                    return;
                }
                // In demo mode, a reset request wipes the user and disables building. Otherwise a
                // user is ensured and building is enabled, so doneSelecting builds directly.
                if (manager.isDemoMode()) {
                    if (manager.shouldResetUser()) {
                        manager.user.reset();
                        manager.buildFlipboardEnabled = false;
                    } else {
                        if (!manager.user.isInitialized()) {
                            manager.setupNewUser();
                        }
                        manager.buildFlipboardEnabled = true;
                    }
                }
                // Preselected sections are applied only in the grid layout; the other layouts
                // start with an empty selection.
                selectedSections = new HashSet<FirstRunSection>();
                if (showFirstRunView) {
                    for (FirstRunSection section : firstLaunchConfig.SectionsToChooseFrom) {
                        if (section.preselected) {
                            selectedSections.add(section);
                        }
                    }
                }

                // A user must exist before sections are added later, unless user setup is to be
                // skipped.
                if (!manager.user.isInitialized() && !FlipboardManager.skipUserSetup()) {
                    manager.setupNewUser();
                }
            }

            // A new phone user of the home feed onboarding test is taken into the home feed
            // instead: its first launch there (welcome dialog or toast, cover overlay) onboards it.
            if (User.isFreshInstall() && !manager.user.isSignedIn() && BundledHomeFeedOnboarding.isEligibleForHomeFeed()) {
                BundledHomeFeedOnboarding.setFirstLaunch(true);
                if (ComebackNotificationExperiment.shouldShowNotification()) {
                    ComebackNotificationExperiment.registerObserver();
                }
                manager.finishFirstRun();
                startActivity(LaunchActivity.createIntent(this));
                finish();
                return;
            }

            final Intent intent = getIntent();
            if (showFirstRunView) {
                firstRunView = new FirstRunView(this);
                firstRunView.setup(firstLaunchConfig, selectedSections);
                // The start page comes from the intent and defaults to 0; a saved flip_position
                // from onSaveInstanceState overrides it on recreation.
                int firstRunStartPage = intent.getIntExtra("extra_first_run_start_page", 0);
                firstRunView.setCurrentViewIndex(firstRunStartPage);
                if (savedInstanceState != null) {
                    firstRunView.setCurrentViewIndex(savedInstanceState.getInt("flip_position"));
                }
                setContentView(firstRunView);
                // Done is enabled once at least minSelectedSections sections are picked;
                // onTileClicked re-evaluates this on every toggle.
                firstRunView.setDoneEnabled(selectedSections.size() >= minSelectedSections);
            } else if (showCoverOnly) {
                setContentView(createCoverView(getLayoutInflater()));
            } else {
                setContentView(R.layout.first_launch);
                pager = (VerticalViewPager) findViewById(R.id.first_run_view);
                // The adapter supplies the pages; this class treats item 0 as the cover and item 1
                // as the category picker.
                pager.setAdapter(new FirstRunActivity$PhoneFirstRunPagerAdapter(this, getSupportFragmentManager()));

                pager.setOnPageChangeListener(new FirstRunActivity$1(this));
            }

            // Shown only on first creation (no saved state), so a rotation does not repeat the
            // dialog.
            if (savedInstanceState == null && getIntent().getBooleanExtra("extra_show_invite_dialog", false)) {
                FLAlertDialogFragment inviteDialog = new FLAlertDialogFragment();
                inviteDialog.setMessage(R.string.invitation_account_needed_message);
                inviteDialog.setTitle(R.string.invitation_account_needed_title);
                inviteDialog.setPositiveButton(R.string.ok);
                inviteDialog.show(getSupportFragmentManager(), "account_required");
            }

            // When launched from the reminder notification, the entry source is recorded and
            // FirstRunActivity$2 is posted to the manager. The extra is then removed so this
            // intent object does not trigger it again.
            if (intent.getBooleanExtra("extra_submit_reminder_notification_usage", false)) {
                FlipboardManager.instance.appEnterNavFrom = UsageEvent$AppEnterNavFrom.reminder_notification;
                FlipboardManager.instance.post("FirstRunActivity:onCreate:EXTRA_SUBMIT_REMINDER_NOTIFICATION_USAGE", new FirstRunActivity$2(this));
                intent.removeExtra("extra_submit_reminder_notification_usage");
            }
        }
    }

    /**
     * Lets the phone pager adapter inflate the cover page.
     */
    static View buildCoverView(FirstRunActivity activity, LayoutInflater inflater) {
        return activity.createCoverView(inflater);
    }

    /**
     * Inflates the cover page and wires its terms links. In cover-only mode it relabels the button
     * and header for a free trial and hides sign in. The button's click goes to
     * FirstRunActivity$3, and it fades in.
     */
    private View createCoverView(LayoutInflater inflater) {
        View cover = inflater.inflate(R.layout.cover_view, null);
        final FLButton button = (FLButton) cover.findViewById(R.id.cover_view_get_started_button);
        setTOSLinks(cover);

        if (showCoverOnly) {
            button.setText(getString(R.string.start_free_trial));
            FLTextView headerTextView = (FLTextView) cover.findViewById(R.id.cover_view_text);
            headerTextView.setText(getString(R.string.continue_trial_main_text));
            cover.findViewById(R.id.cover_view_sign_in).setVisibility(View.GONE);
        }

        button.setOnClickListener(new FirstRunActivity$3(this));
        button.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in));
        return cover;
    }

    /**
     * Fills the legal boilerplate with the terms and privacy addresses and parses it as HTML. Each
     * resulting URLSpan is swapped for a FirstRunActivity$4 span so that taps open the page inside
     * the app. If the text has no links, the view keeps the text from its layout.
     */
    public static void setTOSLinks(View cover) {
        String termsAddress = FlipboardManager.instance.getLegalConfig().TermsOfUseURLString;
        String privacyAddress = FlipboardManager.instance.getLegalConfig().PrivacyPolicyURLString;
        FLTextView tosBoilerplate = (FLTextView) cover.findViewById(R.id.tos_boilerplate);
        Spanned htmlText = Html.fromHtml(Format.format(cover.getResources().getString(R.string.tos_general_boilerplate_message), termsAddress, privacyAddress));
        // The guard keeps the end index length - 1 from going negative on empty text.
        if (htmlText.length() > 0) {
            URLSpan[] urlSpans = htmlText.getSpans(0, htmlText.length() - 1, URLSpan.class);
            if (urlSpans.length > 0) {
                // Replace the URLSpans with spans that open the link in DetailActivityStayOnRotation.
                SpannableString linksSpannable = new SpannableString(htmlText);
                int spanLength = urlSpans.length;
                for (int i = 0; i < spanLength; i++) {
                    URLSpan urlSpan = urlSpans[i];
                    int start = htmlText.getSpanStart(urlSpan);
                    int end = htmlText.getSpanEnd(urlSpan);
                    int flags = htmlText.getSpanFlags(urlSpan);
                    final String url = urlSpan.getURL();
                    linksSpannable.removeSpan(urlSpan);
                    // Start, end and flags come from the original spanned text, so each
                    // replacement covers exactly the characters of the link it replaces.
                    linksSpannable.setSpan(new FirstRunActivity$4(url), start, end, flags);
                }
                tosBoilerplate.setText(linksSpannable);
                // LinkMovementMethod is what makes the text view deliver taps to the spans.
                tosBoilerplate.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On the category picker page, back first leaves an open search; only when no search was
        // open (exitSearch returns false) does it return to the cover page.
        if (pager != null && pager.getCurrentItem() == 1) {
            FirstRunActivity$PhoneFirstRunPagerAdapter pagerAdapter = (FirstRunActivity$PhoneFirstRunPagerAdapter) pager.getAdapter();
            CategoryPickerFragment categoryPickerFragment = (CategoryPickerFragment) pagerAdapter.getCurrentFragment();
            // Check if we exited search and return.
            if (!categoryPickerFragment.exitSearch()) {
                pager.setCurrentItem(0);
            }
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        FLAlertDialogFragment dialog = null;
        boolean smartlinkDialogShown = false;
        // The preference is removed before the dialog is shown, so the smartlink dialog appears
        // once. Pending actions are then checked on dismissal via FirstRunActivity$11 rather than
        // right away.
        if (manager.sharedPreferences.getBoolean("show_firstlaunch_smartlink_message", false)) {
            manager.sharedPreferences.edit().remove("show_firstlaunch_smartlink_message").apply();
            dialog = new FLAlertDialogFragment();
            dialog.setTitle(R.string.start_free_trial);
            dialog.setMessage(R.string.smartlink_dialog_message);
            dialog.setPositiveButton(R.string.ok);
            dialog.cancelable = false;
            dialog.listener = new FirstRunActivity$11(this);

            dialog.show(getSupportFragmentManager(), "smartlink_message");
            smartlinkDialogShown = true;
        }

        if (!smartlinkDialogShown) {
            checkPendingActions();
        }
        // This PendingIntent has the same component and request code as the scheduled alarm.
        // PendingIntent matching ignores extras, so it cancels a pending reminder or survey alarm
        // while the activity is visible.
        Intent intent = new Intent(FlipboardApplication.instance, FirstRunActivity$AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(FlipboardApplication.instance, 270101, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) FlipboardApplication.instance.getSystemService(ALARM_SERVICE);
        am.cancel(sender);

        // Reset per visit so onDestroy may schedule alarms again and the next exit event starts as
        // unsuccessful.
        stayAwakeStarted = false;
        actionSucceeded = false;
        FLNotification.cancel(this, 4);

        boolean isNewUser = !FlipboardManager.instance.user.isSignedIn();
        if (!accountSyncPending) {

            FirstRunView$PageType type = getCurrentPageType();
            // && binds before ||, so the enter event fires for a new user on the cover, or for any
            // user on the category selector. Example: a signed-in user on the cover logs nothing.
            if (isNewUser && FirstRunView$PageType.cover.equals(type) || FirstRunView$PageType.category_selector.equals(type)) {
                UsageEvent event = new UsageEvent(UsageEvent$EventAction.enter, UsageEvent$EventCategory.firstlaunch);
                event.set(UsageEvent$CommonEventData.type, type);
                if (isNewUser && FirstRunView$PageType.cover.equals(getCurrentPageType())) {
                    // Counts cover visits by new users in app_view_count; the first visit stores
                    // and reports 1.
                    int view_count = prefs.getInt("app_view_count", 0);
                    view_count++;
                    prefs.edit().putInt("app_view_count", view_count).apply();
                    event.set(UsageEvent$CommonEventData.view_count, view_count);
                }
                if (isNewUser) {
                    event.set(UsageEvent$CommonEventData.method, UsageEvent$MethodEventData.new_user);
                } else {
                    event.set(UsageEvent$CommonEventData.method, UsageEvent$MethodEventData.existing_user);
                }
                event.submit();
            }
        }

        // Mirrors the check in onCreate: without a prior launch, control goes to LaunchActivity.
        if (!LaunchActivity.hasLaunched()) {
            startActivity(LaunchActivity.createIntent(this));
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        FirstRunView$PageType type = getCurrentPageType();
        boolean isNewUser = !FlipboardManager.instance.user.isSignedIn();
        // Logs an exit only for signed-out users on the grid layout or the cover. Success is 1 if
        // a terms link, sign in or sign-in-instead set actionSucceeded during this visit.
        if (!accountSyncPending && isNewUser && (showFirstRunView || type == FirstRunView$PageType.cover)) {
            UsageEvent event = new UsageEvent(UsageEvent$EventAction.exit, UsageEvent$EventCategory.firstlaunch);
            event.set(UsageEvent$CommonEventData.type, type);
            if (!actionSucceeded) {
                event.set(UsageEvent$CommonEventData.success, 0);
            } else {
                event.set(UsageEvent$CommonEventData.success, 1);
            }
            event.set(UsageEvent$CommonEventData.method, UsageEvent$MethodEventData.new_user);
            event.submit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Scheduling needs API 16, which the alarm handler also requires, plus a prior launch;
        // stayAwakeStarted keeps it to one run per instance.
        if (!stayAwakeStarted &&
                LaunchActivity.hasLaunched() &&
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)) {
            // Schedule the first run reminder alarms while holding a wake lock.
            stayAwakeStarted = true;
            stayAwakeAndRun(this, new FirstRunActivity$5(this));
        }
    }

    /**
     * Acquires a partial wake lock so the CPU keeps running, then posts the runnable, wrapped with
     * the lock in FirstRunActivity$6, through the manager.
     */
    static void stayAwakeAndRun(Context context, final Runnable runnable) {
        PowerManager.WakeLock wl = ((PowerManager)context.getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FLIPBOARD");
        wl.acquire();

        Runnable wrapper = new FirstRunActivity$6(runnable, wl);

        FlipboardManager.instance.post("FirstRunActivity:stayAwakeAndRun", wrapper);
    }

    /**
     * Submits a firstlaunch usage event of type reminder with the given action. It is used when a
     * reminder is scheduled and when one is shown.
     */
    static void logReminderEvent(UsageEvent$EventAction eventAction) {
        UsageEvent event = new UsageEvent(eventAction, UsageEvent$EventCategory.firstlaunch);
        event.set(UsageEvent$CommonEventData.type, "reminder");
        event.submit();
    }

    // STATE HANDLING

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the grid layout has a page index to restore; onCreate reads it back from
        // flip_position.
        if (showFirstRunView) {
            outState.putInt("flip_position", firstRunView.getCurrentViewIndex());
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Read back through getLastCustomNonConfigurationInstance in onCreate, so the config is
        // not reloaded and the selections persist.
        return new FirstRunActivity$DataHolder(this, selectedSections, firstLaunchConfig, tocObserver);
    }

    /**
     * Length in milliseconds of the debug tap window, measured from the first tap.
     */
    private static final long ADT_MS = 7000;

    /**
     * Debug-only gesture. The first tap opens a 7-second window, and taps two and three raise the
     * count to 3. A fourth tap inside the window enables building and resets the count. A tap
     * after the window has passed only resets the count, and the tap after that opens a new
     * window.
     */
    public void onFirstLaunchClick(View v) {
        if (FlipboardManager.instance.debugEnabled) {
            if (lastTapTime > System.currentTimeMillis() - ADT_MS) {
                if (tapCount != 3) {
                    ++tapCount;
                } else {
                    FLToast.show(this, "Build Flipboard Enabled");
                    FlipboardManager.instance.buildFlipboardEnabled = true;
                    tapCount = 0;
                }
            } else if (tapCount == 0) {
                lastTapTime = System.currentTimeMillis();
                ++tapCount;
            } else {
                tapCount = 0;
            }
        }
    }

    /**
     * Counts as a successful action, clears any pending login callback and opens LoginActivity; a
     * RESULT_OK from it finishes this activity in onActivityResult.
     */
    public void onSignInClicked(View v) {
        actionSucceeded = true;
        FlipboardManager.instance.loginCallback = null;
        Intent intent = new Intent(this, LoginActivity.class).putExtra("in_first_launch", true);
        startActivityForResult(intent, 1);
    }

    /**
     * An invalid device clock blocks the flow with a dialog. Otherwise a signed-in user has each
     * picked section added to the user and the TOC, then leaves for LaunchActivity. If building is
     * enabled, the build starts and the flag is cleared. Else the exit is logged and account
     * creation starts, continuing in onActivityResult.
     */
    public void doneSelecting(View v) {
        if (!FlipboardApplication.instance.isClockValid()) {
            FLAlertDialogFragment clockDialog = new FLAlertDialogFragment();
            clockDialog.setPositiveButton(R.string.ok);
            clockDialog.setMessage(R.string.dialog_alert_clock_required_message);
            clockDialog.show(getSupportFragmentManager(), "date");
        } else {
            FlipboardManager flipboardManager = FlipboardManager.instance;
            boolean signedIn = flipboardManager.user.isSignedIn();
            if (signedIn) {
                if (!selectedSections.isEmpty()) {
                    User user = flipboardManager.user;
                    int i = 0;
                    List<Section> sections = new ArrayList<Section>();
                    for(FirstRunSection frs: selectedSections) {
                        Section section = new Section(frs, frs.title);
                        // The third argument is true only for the last section, when i equals size
                        // - 1; for example, with 3 sections only i == 2 passes true.
                        user.addSectionWithOptions(section, true, i == selectedSections.size() - 1, UsageEvent$FollowFrom.first_launch);
                        sections.add(section);
                        ++i;
                    }
                    TOCBuilder.addSections(this, sections, null, true);
                }
                flipboardManager.finishFirstRun();
                startActivity(LaunchActivity.createIntent(this));
                finish();
            } else if (flipboardManager.buildFlipboardEnabled) {
                tryBeginBuildingFlipboard();
                flipboardManager.finishFirstRun();
                flipboardManager.buildFlipboardEnabled = false;
            } else {
                recordFirstRunExit(signedIn);
                startActivityForResult(new Intent(this, CreateAccountActivity.class).putExtra("in_first_launch", true), GenericFragmentActivity.REQUEST_CREATE_ACCOUNT);
            }
        }
    }

    /**
     * Logs a successful exit from the category selector, but only in the grid layout. It then sets
     * accountSyncPending so the following pause and resume do not log again.
     */
    final void recordFirstRunExit(boolean signedIn) {
        if (showFirstRunView) {
            UsageEvent event = new UsageEvent(UsageEvent$EventAction.exit, UsageEvent$EventCategory.firstlaunch);
            event.set(UsageEvent$CommonEventData.type, FirstRunView$PageType.category_selector);
            if (signedIn) {
                event.set(UsageEvent$CommonEventData.method, UsageEvent$MethodEventData.existing_user);
            } else {
                event.set(UsageEvent$CommonEventData.method, UsageEvent$MethodEventData.new_user);
            }
            event.set(UsageEvent$CommonEventData.success, 1);
            event.submit();
            accountSyncPending = true;
        }
    }

    /**
     * Replaces tocObserver first, so the timer and the builder both use the observer for this
     * attempt. Offline, it shows an error dialog and stops. If settings are still loading,
     * DialogHandler takes over. Otherwise the user is marked fresh and the builder runs now or
     * after polling.
     */
    final void tryBeginBuildingFlipboard() {
        final boolean signedIn = FlipboardManager.instance.user.isSignedIn();
        tocObserver = new FirstRunActivity$7(this, this, signedIn);
        if (!NetworkManager.instance.isConnected()) {
            final String errorMessage = getString(R.string.dialog_generic_error_message);

            FLAlertDialogFragment errorDialog = new FLAlertDialogFragment();
            errorDialog.setTitle(R.string.dialog_topic_picker_error_title);
            errorDialog.message = errorMessage;
            errorDialog.setNegativeButton(R.string.ok);
            errorDialog.show(getSupportFragmentManager(), "error");

        } else {
            AndroidUtil.showLoadingDialog(this, getString(R.string.loading_text));
            if (!manager.isConfigSettingsLoaded() && manager.settingsLoadPending) {
                DialogHandler.show(this);

            } else {
                // Runs the TOC builder once the config settings are loaded
                final Runnable runner = new FirstRunActivity$8(this);
                FlipboardManager.instance.sharedPreferences.edit().putBoolean("fresh_user", true).apply();
                // When settings are not yet loaded, FirstRunActivity$9 checks every 500 ms after a
                // first 500 ms delay, posts the runner once they load, or stops if the observer
                // has finished.
                if (!manager.isConfigSettingsLoaded()) {
                    // Poll until the settings are loaded, then run the builder.
                    manager.timer.schedule(new FirstRunActivity$9(this, runner), 500, 500);
                } else {
                    manager.post("FirstRunActivity:tryBeginBuildingFlipboard:configSettingsLoaded", runner);
                }
            }
        }
    }

    /**
     * Toggles the tagged section, re-evaluates the done button against minSelectedSections, and
     * redraws the tile for its new state.
     */
    public void onTileClicked(View v) {
        boolean isSelected = selectTile(v);
        firstRunView.setDoneEnabled(selectedSections.size() >= minSelectedSections);
        FLStaticTextView textView = (FLStaticTextView)v.findViewById(R.id.first_launch_tile_text);
        FirstRunSection section = (FirstRunSection)v.getTag();
        SelectCategoriesGrid.updateTile(this, v, textView, section, isSelected);
    }

    /**
     * Toggles the tile's section in the selection.
     * @param tile the clicked tile, tagged with its section
     * @return true if the section is now selected
     */
    private boolean selectTile(View tile) {
        FirstRunSection section = (FirstRunSection)tile.getTag();
        if (selectedSections.remove(section)) {
            return false;
        } else {
            selectedSections.add(section);
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a successful account creation, the build starts now if the user is synced. Otherwise
        // it starts after sync via FirstRunActivity$10, with accountSyncPending holding back usage
        // events meanwhile.
        if (requestCode == GenericFragmentActivity.REQUEST_CREATE_ACCOUNT) {
            if (resultCode == RESULT_OK) {
                if (!manager.user.isSynced()) {
                    // Wait for the account to sync before building.
                    this.accountSyncPending = true;
                    FlipboardManager.instance.runAfterSync(new FirstRunActivity$10(this));
                } else {
                    this.accountSyncPending = false;
                    tryBeginBuildingFlipboard();
                }
            } else {
                if (data != null) {
                    // A non-OK result whose result extra equals RESULT_SIGN_IN_INSTEAD opens
                    // LoginActivity with request code 1 and counts as a successful action.
                    int oauthCode = data.getIntExtra("result", 0);
                    if (oauthCode == CreateAccountActivity.RESULT_SIGN_IN_INSTEAD) {
                        actionSucceeded = true;
                        FlipboardManager.instance.loginCallback = null;
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivityForResult(intent, 1);
                    }
                }

                // Back on the category picker page, the fragment's exitLogged flag is reset; a
                // null fragment is skipped.
                if (pager != null && pager.getCurrentItem() == 1) {
                    FirstRunActivity$PhoneFirstRunPagerAdapter pagerAdapter = (FirstRunActivity$PhoneFirstRunPagerAdapter) pager.getAdapter();
                    CategoryPickerFragment categoryPickerFragment = (CategoryPickerFragment) pagerAdapter.getCurrentFragment();
                    if (categoryPickerFragment != null) {
                        categoryPickerFragment.exitLogged = false;
                    }
                }
            }
        } else if (resultCode == RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onSearchRequested() {
        // Reports the search as handled without calling super, so no search UI opens from this
        // activity.
        return true;
    }

    // VIEW HELPERS

    /**
     * Returns the current first run page type.
     */
    private FirstRunView$PageType getCurrentPageType() {
        // Returns null for a pager position other than 0 or 1, which the usage checks then treat
        // as neither page.
        FirstRunView$PageType type = null;

        if (showFirstRunView) {
            type = firstRunView.getCurrentPageType();
        }
        else if(showCoverOnly) {
            type = FirstRunView$PageType.cover;
        }
        else {
            int position = pager.getCurrentItem();
            if (position == 0) {
                type = FirstRunView$PageType.cover;
            } else if (position == 1) {
                type = FirstRunView$PageType.category_selector;
            }
        }
        return type;
    }

}
