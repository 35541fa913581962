/*
 * Runs the content drawer, a stack of list views held in a flipper. Its root list is built from
 * the remotely watched contentGuide.json, the user's magazines and the configured services.
 * onCreate builds the flipper, starts watching the guide, restores any drawer state that onStop
 * kept in the FlipboardManager, then pushes whichever list the launching intent's extras ask for;
 * a selection path waits until the guide has loaded. Row clicks reach onItemClick, which pushes
 * child lists, loads a service's sections through Flap, opens sections as new activities or shows
 * a notification's social card. Sections added from the drawer are collected and sent as one
 * update request in onDestroy.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.ContentDrawerView;
import flipboard.gui.FLSearchView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLToast;
import flipboard.gui.FLViewFlipper;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.io.NetworkManager;
import flipboard.io.UsageManagerV1;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigContentGuide;
import flipboard.model.ConfigFolder;
import flipboard.model.ConfigSection;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Magazine;
import flipboard.model.SectionListItem;
import flipboard.model.SectionListResult;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.Flap$SectionListObserver;
import flipboard.service.Flap$UpdateRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteWatchedFile;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.usage.UsageEvent;
import flipboard.util.Format;
import flipboard.util.Log;
import flipboard.util.ShareHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply prepareForSectionOpen. It is called before a section opens in tablet mode and
 * before each service login started from a row. The activity is the item click listener of every
 * list view it inflates, so all rows funnel into onItemClick.
 */
public abstract class ContentDrawerActivity extends FlipboardActivity
        implements AdapterView.OnItemClickListener {
    /**
     * Group id of the synthetic favorites folder built by createFavoritesFolder; addDrawerView
     * compares a folder's groupid against it to choose the empty message and action button.
     */
    public static final String   favoritesGroupId = String.valueOf("_favorites_");

	/**
	 * Stack of drawer lists: child 0 is rootView from createFlipper, and every pushed list goes on
	 * top of it.
	 */
	protected FLViewFlipper flipper;
	/**
	 * Sections added through onAddSectionClicked. The list is created lazily with capacity 4
	 * inside the task run by runTask, then consumed and cleared by onDestroy when an update
	 * request can be sent.
	 */
	List<Section> sections;
	ContentDrawerView rootView;
	/**
	 * Folders of the last loaded guide. It is null until the first load, and an empty list when
	 * the guide had no sections; buildRootItems and openSelectionPath skip it while it is null.
	 */
	List<ConfigFolder> guideFolders;
	/**
	 * Kept with its observer so onDestroy can unregister the observer from the watched file.
	 */
	private RemoteWatchedFile guideFile;
	private RemoteWatchedFile.Observer guideObserver;
	/**
	 * Set by openFromExtras only when no other extra picked a list. openSelectionPath reads and
	 * clears it after a guide load, so later reloads do not push the folder again.
	 */
	private String pendingSelectionPath;

    public static Log log = Log.getLog("contentdrawer");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The content view must be set first so findViewById can find the flipper by the id that
        // createFlipper gave it.
        setContentView(createFlipper());
        this.flipper = (FLViewFlipper) findViewById(R.id.content_drawer_flipper);

        // Must come before restoreSavedState, which restores only while this opened flag is set.
        flipboardManager.getDrawerState().opened = true;
        showGuide();
        restoreSavedState(savedInstanceState);
        openFromExtras(getIntent());
        // Back leaves a nested list for the one under it before it leaves the drawer.
        addOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                // At the root only the guide list is showing; returning false lets the activity
                // handle back as usual and close the drawer.
                if (!flipper.isAtRoot()) {
                    flipper.popView();
                    return true;
                }
                return false;
            }
        });
	}

    /**
     * The flipper of the drawer's lists; its root list is the guide.
     */
    private View createFlipper() {
        FLViewFlipper flipperView = new FLViewFlipper(this);
        // The id lets onCreate look the flipper up again after setContentView.
        flipperView.setId(R.id.content_drawer_flipper);
        // Inflated without a parent and added as the flipper's first child, so it is the view that
        // isAtRoot refers to.
        rootView = (ContentDrawerView) View.inflate(this, R.layout.content_drawer_view, null);
        ((FLActionBar) rootView.findViewById(R.id.action_bar)).configure(true, false);
        rootView.setHeader(getString(R.string.content_guide_default), null);
        rootView.listView.setOnItemClickListener(this);
        flipperView.addView(rootView);
        return flipperView;
    }

    /**
     * Fills the root list: the folders of contentGuide.json, the user's magazines, then the
     * services to read or sign in to.
     */
    private void showGuide() {
        // Each callback hops to the UI thread through runOnUiThread before touching views;
        // onFileLoaded parses the bytes before it hops.
        guideObserver = new RemoteWatchedFile.Observer() {
            @Override
            public void onFileLoaded(String name, byte[] bytes, boolean fromCache) {
                final ConfigContentGuide guide = JsonSerializationWrapper.fromBytes(bytes, ConfigContentGuide.class);
                FlipboardManager.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null guide or one without sections gives an empty folder list, so the
                        // root still shows the magazines and services.
                        guideFolders = guide != null && guide.sections != null ? guide.sections : new ArrayList<ConfigFolder>();
                        rootView.setItems(buildRootItems());
                        // Runs after every successful load, but the pending path is cleared on
                        // first use, so only the first load can open a folder.
                        openSelectionPath();
                    }
                });
            }

            @Override
            public void onFileFailed(String error) {
                log.warning("content guide failed: %s", error);
                FlipboardManager.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // guideFolders is left as it was, so the root shows the folders of the
                        // last good load, or none if no load has succeeded.
                        rootView.setItems(buildRootItems());
                    }
                });
            }

            @Override
            public void onFileMaintenance(String reason) {
                flipboardManager.handleMaintenance();
            }
        };
        // The handle is kept so onDestroy can remove guideObserver.
        guideFile = flipboardManager.watchRemoteFile("contentGuide.json", guideObserver);
    }

    /**
     * Root order is guide folders, then the favorites folder, then an account header, then the
     * services. For example, 3 guide folders and 5 services give 10 rows: indices 0 to 2 are
     * folders, 3 is favorites, 4 is the header and 5 to 9 are services.
     */
    final List<ContentDrawerListItem> buildRootItems() {
        List<ContentDrawerListItem> items = new ArrayList<>();
        if (guideFolders != null) {
            items.addAll(guideFolders);
        }
        items.add(createFavoritesFolder());
        items.add(new ContentDrawerListItemHeader(getString(R.string.pref_title_account), null));
        items.addAll(flipboardManager.getConfigServices());
        return items;
    }

    /**
     * The user's magazines, as the favorites folder.
     */
    private ConfigFolder createFavoritesFolder() {
        // Rebuilt on each call, so the folder reflects the user's magazines at the moment it is
        // asked for.
        ConfigFolder folder = new ConfigFolder();
        folder.groupid = favoritesGroupId;
        folder.title = getString(R.string.my_magazines);
        folder.sections = new ArrayList<>();
        for (Magazine magazine : flipboardManager.user.getAllMagazines()) {
            ConfigSection section = new ConfigSection();
            section.fillWithMagazine(magazine);
            section.service = magazine.service;
            folder.sections.add(section);
        }
        return folder;
    }

    /**
     * Opens the list the drawer was asked for: the accounts, the magazines, notifications, search,
     * or the folder named by the selection path.
     */
    private void openFromExtras(Intent intent) {
        // The extras are tested in this order and only the first true one acts. selection_path is
        // read only when none of them is set, so a "profile" path from openContentDrawerToPath
        // opens favorites and its path is never read.
        if (intent.getBooleanExtra("open_in_account", false)) {
            // The accounts list is a fresh view holding only the services, pushed above the guide.
            ContentDrawerView view = (ContentDrawerView) View.inflate(this, R.layout.content_drawer_view, null);
            ((FLActionBar) view.findViewById(R.id.action_bar)).configure(true, false);
            view.setHeader(getString(R.string.pref_title_account), null);
            view.setItems(new ArrayList<ContentDrawerListItem>(flipboardManager.getConfigServices()));
            view.listView.setOnItemClickListener(this);
            flipper.pushView(view);
        } else if (intent.getBooleanExtra("open_in_favorites", false)) {
            // The favorites folder is built now from the current magazines and pushed over the
            // root.
            addDrawerView(createFavoritesFolder(), true);
        } else if (intent.getBooleanExtra("open_in_notifications", false)) {
            ContentDrawerView view = (ContentDrawerView) View.inflate(this, R.layout.content_drawer_view, null);
            ((FLActionBar) view.findViewById(R.id.action_bar)).configure(true, false);
            view.listView.setOnItemClickListener(this);
            // Titled as notifications, the view loads them itself.
            view.setHeader(getString(R.string.notifications_title), null);
            flipper.pushView(view);
        } else if (intent.getBooleanExtra("search_requested", false)) {
            // The flipper holds only the root at this point, so onSearchRequested just focuses the
            // root's search field if it has one.
            onSearchRequested();
        } else {
            // The guide's folders are known once the guide has loaded.
            pendingSelectionPath = intent.getStringExtra("selection_path");
        }
    }

    /**
     * Matches a folder by groupid or by name, and the first match wins. For example, path "news"
     * opens the first folder whose groupid or name is "news".
     */
    private void openSelectionPath() {
        String path = pendingSelectionPath;
        pendingSelectionPath = null;
        if (path != null && guideFolders != null) {
            for (ConfigFolder folder : guideFolders) {
                if (path.equals(folder.groupid) || path.equals(folder.getName())) {
                    addDrawerView(folder, true);
                    break;
                }
            }
        }
    }


	public void onSettingsClicked(View view) {
        Intent intent = new Intent(view.getContext(), SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Restores the drawer state that onStop kept in the FlipboardManager.
     */
    protected final void restoreSavedState(Bundle savedInstanceState) {
        // Restores only on a fresh start, when the framework passed no bundle, and only while the
        // drawer is marked opened. Nulling the state and extras afterwards makes each kept state
        // apply once.
        if (savedInstanceState == null && flipboardManager.getDrawerState().opened) {
            if (FlipboardManager.instance.savedDrawerState != null) {
                onRestoreInstanceState(FlipboardManager.instance.savedDrawerState);
                FlipboardManager.instance.savedDrawerState = null;
                FlipboardManager.instance.savedDrawerExtras = null;
            }
        }
    }

    public void onAddSectionClicked(View v) {
        // The tapped view carries its list item as its tag.
        final ContentDrawerListItem item = (ContentDrawerListItem) v.getTag();

        if (item != null) {
            // Fades the button out over 400 ms.
            AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);
            fadeOutAnimation.setDuration(400);
            v.startAnimation(fadeOutAnimation);
            v.setVisibility(View.GONE);
            // Clearing the tag makes a second tap find a null item and do nothing, so the same
            // section is not added twice.
            v.setTag(null);
            final Section section = Section.fromListItem(item);
            // When no Section can be made from the item, neither the toast nor the add happens,
            // although the button stays hidden.
            if (section != null) {
                FLToast.showSuccess(this, getResources().getString(R.string.added_magazine));
                // The add runs as a named task, and its returned section is stored in sections so
                // onDestroy can include it in the update request.
                FlipboardManager.instance.runTask("ContentDrawerActivity:onAddSectionClicked", new Runnable() {
                    @Override
                    public void run() {
                        Section addedSection = FlipboardManager.instance.user.addSectionWithOptions(section, true, true, flipboard.usage.UsageEvent$FollowFrom.content_guide);
                        if (sections == null) {
                            sections = new ArrayList<Section>(4);
                        }
                        sections.add(addedSection);
                    }
                });
            }
        }
    }

    public void onBrickClicked(View v) {
        ContentDrawerListItem item = (ContentDrawerListItem) v.getTag();
        Section section = Section.fromListItem(item);
        Bundle bundle = new Bundle();
        // Same tracking keys as a row click, but rootGroupIdentifier "contentBrick" marks a brick
        // as the origin.
        bundle.putString("source", "contentGuide");
        bundle.putString("rootGroupIdentifier", "contentBrick");
        openSection(section, bundle);
    }

    public void onRemoveButtonClicked(View v) {
        final ContentDrawerListItem item = (ContentDrawerListItem) v.getTag();


        // Only a ConfigSection with a magazineTarget of a magazine the user still has gets a
        // dialog; other ConfigSections do nothing and every other item shows the error toast.
        if (item instanceof ConfigSection) {
            ConfigSection configSection = (ConfigSection) item;
            if (configSection.magazineTarget != null) {
                // Captured as final so the dialog listener can look the magazine up again when the
                // user confirms.
                final String target = configSection.magazineTarget;
                Magazine magazine = FlipboardManager.instance.user.getMagazine(target);
                if (magazine != null) {

                    FLAlertDialogFragment dialogFragment = new FLAlertDialogFragment();
                    dialogFragment.title = getString(R.string.remove_magazine);
                    dialogFragment.message = Format.format(getString(R.string.remove_magazine_description), magazine.title);
                    dialogFragment.setNegativeButton(R.string.dialog_cancel_button);
                    dialogFragment.setPositiveButton(R.string.remove_button);
                    dialogFragment.listener = new FLDialogAdapter() {
                        /**
                         * Removes the magazine once the user confirms.
                         * @param dialog
                         */
                        @Override
                        public final void onPositiveButtonClicked(DialogFragment dialog) {
                            super.onPositiveButtonClicked(dialog);

                            User user = FlipboardManager.instance.user;
                            // Looked up again at confirm time because the magazine list may have
                            // changed while the dialog was open.
                            Magazine magazineToRemove = user.getMagazine(target);
                            if (magazineToRemove != null && user.magazines != null) {
                                // indexOf uses equals on the list, and a miss is only logged; the
                                // steps below still run either way.
                                int index = user.magazines.indexOf(magazineToRemove);
                                if (index < 0) {
                                    User.log.warning("failed to find magazine for deleting: %s", magazineToRemove.magazineTarget);
                                } else {
                                    user.magazines.remove(index);
                                    // Observers are told only when an entry was actually removed
                                    // from user.magazines.
                                    user.notifyObservers(User.Message.MAGAZINES_CHANGED, null);
                                }
                            }

                            // Called with the target whether or not a local entry was found.
                            ShareHelper.deleteMagazine(target);

                            // The item is removed from whichever list is on top, which is the list
                            // whose remove button was tapped.
                            ContentDrawerView currentView = (ContentDrawerView) flipper.getCurrentView();
                            currentView.adapter.removeItem(item);

                            // When no magazines remain, the list switches to its empty state: the
                            // empty container shows and the header title hides.
                            if (FlipboardManager.instance.user.getAllMagazines().isEmpty()) {
                                FLStaticTextView emptyMessage = (FLStaticTextView) currentView.findViewById(R.id.content_drawer_header_empty);
                                emptyMessage.setText(getString(R.string.empty_magazines_or_accounts));
                                currentView.hasContent = false;
                                currentView.findViewById(R.id.content_drawer_empty_container).setVisibility(View.VISIBLE);
                                currentView.findViewById(R.id.content_drawer_header_title).setVisibility(View.GONE);
                            }

                            // A second dialog is offered only when the item has a remote id that
                            // also names one of the user's accounts; the section is removed by
                            // that id either way.
                            final String remoteId = Section.remoteIdOf(item);
                            if (remoteId != null) {
                                // also offer to remove the account behind the magazine
                                FlipboardManager.instance.user.removeSectionById(remoteId);
                                final Account account = FlipboardManager.instance.user.getAccount(remoteId);
                                if (account != null) {
                                    FLAlertDialogFragment dialogFragment = new FLAlertDialogFragment();
                                    dialogFragment.title = getString(R.string.you_have_no_magazines);
                                    dialogFragment.message = Format.format(getString(R.string.remove_account_description),
                                            FlipboardManager.instance.getConfigService(account.getService()).getName());
                                    dialogFragment.setNegativeButton(R.string.remove_account_cancel_button);
                                    dialogFragment.setPositiveButton(R.string.remove_account_action);
                                    dialogFragment.listener = new FLDialogAdapter() {
                                        @Override
                                        public final void onPositiveButtonClicked(DialogFragment dialog) {
                                            super.onPositiveButtonClicked(dialog);
                                            // The account is removed only if the user confirms
                                            // this second dialog.
                                            FlipboardManager.instance.removeAccount(remoteId);
                                        }
                                    };
                                    dialogFragment.show(getSupportFragmentManager(), "remove_account");
                                }
                            }

                        }
                    };
                    dialogFragment.show(getSupportFragmentManager(), "remove_account");
                }
            }
        } else {
            FLToast.showError(this, Format.format(getString(R.string.unable_toast_removal), getString(R.string.section_type_magazine)));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops guide callbacks from reaching views of a destroyed activity.
        if (guideFile != null) {
            guideFile.removeObserver(guideObserver);
        }

        User user = FlipboardManager.instance.user;
		// The update is sent only for a user with a uid, with added sections, while connected and
		// while the manager is not paused; otherwise the collected sections are left as they are.
		if (user.hasUid() && sections != null && NetworkManager.instance.isConnected() && !FlipboardManager.instance.isPaused()) {
			Flap$UpdateRequest updateRequest = FlipboardManager.instance.getFlap().createUpdateRequest(user, true);
			for (Section s : sections) {
				// Only sections that are not visible go into the request. For example, added
				// sections A (visible) and B (not visible) give a request holding only B.
				if (!s.visible) {
					updateRequest.addSection(s, null, null);
				}
			}
			updateRequest.enqueue();
			// Cleared once the request is enqueued, so a repeated call cannot send the same
			// sections again.
			sections = null;
		}
	}

	@Override
	protected void onStop() {
		// The instance state goes into a bundle kept in FlipboardManager, which restoreSavedState
		// applies on the next fresh drawer launch.
		Bundle savedState = new Bundle();
		onSaveInstanceState(savedState);
		FlipboardManager.instance.savedDrawerState = savedState;
		super.onStop();
	}

	public final void openSection(Section section, Bundle transition) {
        // Offline, only a toast is shown and no activity starts.
        if (!NetworkManager.instance.isConnected()) {
            FLToast.showError(this, getString(R.string.feed_offline));
        } else {

            Intent intent = section.getIntent(this, transition);
            // In tablet mode the subclass prepares first, and the extra asks the section activity
            // to finish any other section activities.
            if (FlipboardApplication.instance.tabletMode) {
                prepareForSectionOpen();
                intent.putExtra("should_finish_other_section_activites", true);
            }

            // A section the user does not follow, looked up by remote id, is registered as pending
            // before the activity starts.
            if (flipboardManager.user.findSection(section.tocSection.remoteid) == null) {
                flipboardManager.user.addPendingSection(section);
            }
            startActivity(intent);

        }
	}

	public abstract void prepareForSectionOpen();

	public void login(View v) {
		startActivity(new Intent(this, LoginActivity.class));
	}

    public void createAccount(View v) {
        Intent intent = new Intent(this, CreateAccountActivity.class);
        startActivityForResult(intent, GenericFragmentActivity.REQUEST_CREATE_ACCOUNT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful account creation closes the drawer; every result is still passed to super.
        if (requestCode == GenericFragmentActivity.REQUEST_CREATE_ACCOUNT && resultCode == Activity.RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onSearchRequested() {
        // With more than two children, the lists between the root and the top are removed. It then
        // shows the previous child with the search-like animations and drops everything above the
        // root. With exactly two children, the top list is just popped.
        if (!flipper.isAtRoot()) {
            if (flipper.getChildCount()>2) {
                // collapse all transient views to restore the initial state
                flipper.removeViews(1, flipper.getChildCount() - 2);
                flipper.setInAnimation(flipper.getContext(), R.anim.search_like_modal_open);
                flipper.setOutAnimation(flipper.getContext(), R.anim.search_like_modal_close);
                flipper.removeViews(1, flipper.getChildCount() - 2);
                flipper.showPrevious();
                flipper.removeViews(1, flipper.getChildCount() - 1);
            } else {
                flipper.popView();
            }
        }
        // Focus goes to the search field of whatever view is now current; this method always
        // returns true.
        View currentView = flipper.getCurrentView();
        if (currentView != null) {
            View searchEditText = currentView.findViewById(R.id.search_view_fullscreen_search_edit_text);
            if (searchEditText != null) {
                searchEditText.requestFocus();
            }
        }
        return true;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows come from the clicked list's adapter, so this handles every drawer list, including
		// pushed ones.
		final ContentDrawerListItem item = (ContentDrawerListItem) parent.getAdapter().getItem(position);

        // A disabled item goes to handleDisabledService only when it names a service; without one
        // the click does nothing.
        if (item.isDisabled()) {
            if (item.getService() != null) {
                FlipboardManager.instance.handleDisabledService(this, item.getService(), true, null);
            }
        } else {
            // Any item with children opens as a pushed list before its type is checked, so the
            // type switch sees only leaf items.
            if (item.getChildren() != null) {
                addDrawerView(item, true);
            } else {
                switch (item.getItemType()) {
                    case 5: { // service
                        final ConfigService service = (ConfigService) item;

                        // A signed-in service gets its own pushed list. It is filled through
                        // loadSections when the service can be read, or shows the empty account
                        // message when it cannot.
                        if (FlipboardManager.instance.user.getAccount(service.id) != null) {
                            final ContentDrawerView header = (ContentDrawerView) View.inflate(ContentDrawerActivity.this, R.layout.content_drawer_view, null);
                            header.setServiceId(service.id);
                            header.configureActionButton();
                            header.showLoading();

                            flipper.pushView(header);
                            ((FLActionBar) header.findViewById(R.id.action_bar)).configure(true, false);

                            if (service.canRead) {
                                // The page key names the service, so for id "abc" it is
                                // "getMyLists?service=abc".
                                loadSections(header, service, "getMyLists?service=" + service.id);
                            } else {
                                FLStaticTextView emptyMessage = (FLStaticTextView) header.findViewById(R.id.content_drawer_header_empty);
                                // The format string takes the service name three times.
                                emptyMessage.setText(Format.format(getString(R.string.empty_content_drawer_account), service.getName(), service.getName(), service.getName()));
                                header.hasContent = false;
                                header.findViewById(R.id.content_drawer_empty_container).setVisibility(View.VISIBLE);
                                header.findViewById(R.id.content_drawer_header_title).setVisibility(View.GONE);
                            }
                            header.setHeader(service.getName(), service.getDescription());
                            header.listView.setOnItemClickListener(this);
                            // Makes sure the new list is the displayed child after it is pushed.
                            flipper.setDisplayedChild(flipper.indexOfChild(header));

                        } else if (service.id.equals("flipboard")) {
                            // The app's own service, when not signed in, shows the account
                            // container header instead of a list.
                            View header = View.inflate(ContentDrawerActivity.this, R.layout.account_container_header, null);
                            ((FLActionBar) header.findViewById(R.id.action_bar)).configure(true, false);
                            flipper.addView(header);
                            flipper.setDisplayedChild(flipper.indexOfChild(header));

                        } else {
                            // Any other service without an account opens its login screen, but
                            // only while connected.
                            if (NetworkManager.instance.isConnected()) {
                                Intent intent = new Intent(ContentDrawerActivity.this, ServiceLoginActivity.class);
                                intent.putExtra("service", service.id);
                                intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginSocialPane");
                                prepareForSectionOpen();
                                startActivity(intent);
                            } else {
                                FLToast.showError(ContentDrawerActivity.this, getString(R.string.feed_offline));
                            }
                        }
                        break;
                    }

                    case 4: { // a section of the guide, or one of the user's magazines
                        Section section = Section.fromListItem(item);
                        if (section != null) {
                            Bundle tracking = new Bundle();
                            tracking.putString("source", "contentGuide");
                            tracking.putString("rootGroupIdentifier", "contentItem");
                            openSection(section, tracking);
                        }
                        break;
                    }

                    case 8: // section list item
                        SectionListItem sectionListItem = (SectionListItem) item;
                        // A "feed" opens as a section; a "folder" with a page key pushes a list
                        // and loads that page; any other type does nothing.
                        if (sectionListItem.type.equals("feed")) {
                            Section section = Section.fromListItem(item);
                            Bundle tracking = new Bundle();
                            tracking.putString("source", "contentGuide");
                            tracking.putString("rootGroupIdentifier", "contentItem");
                            openSection(section, tracking);
                        } else if (sectionListItem.type.equals("folder") && sectionListItem.pageKey != null) {
                            // The service comes from the item's service id so loadSections can
                            // pass it to Flap.
                            final ConfigService service = FlipboardManager.instance.getConfigService(sectionListItem.service);

                            final ContentDrawerView header = (ContentDrawerView) View.inflate(this, R.layout.content_drawer_view, null);
                            header.listView.setOnItemClickListener(this);
                            ((FLActionBar) header.findViewById(R.id.action_bar)).configure(true, false);

                            flipper.pushView(header);
                            loadSections(header, service, sectionListItem.pageKey);
                        }
                        break;

                    case 9: // collapsed search results
                        ((FLSearchView.CollapsedItemList) item).expand();
                        break;

                    case 11: // notification
                        FeedItem feedItem = (FeedItem) item;
                        // Notifications other than "follow" that carry a referring item show a
                        // social card overlay. Any other notification with a section link opens
                        // that section directly.
                        if (!feedItem.notificationType.equals("follow") && feedItem.referredByItems != null && !feedItem.referredByItems.isEmpty()) {
                            // Without a section link the card has no section; a reply needs none.
                            FeedSectionLink link = feedItem.sectionLinks != null && !feedItem.sectionLinks.isEmpty() ? feedItem.sectionLinks.get(0) : null;
                            FeedItem referringItem = feedItem.referredByItems.get(0);
                            Section section = link != null ? new Section(link) : null;
                            SocialCardFragment socialCardFragment = new SocialCardFragment();
                            socialCardFragment.setItem(referringItem);
                            socialCardFragment.section = section;
                            socialCardFragment.showAsOverlay = true;
                            ViewGroup header = (ViewGroup) View.inflate(this, R.layout.fragment_overlay, null);
                            flipper.pushView(header);
                            // The "social_card" tag is how send finds this fragment again.
                            getSupportFragmentManager().beginTransaction().add(R.id.fragment_overlay_root, socialCardFragment, "social_card").commit();
                        } else if (feedItem.sectionLinks != null && !feedItem.sectionLinks.isEmpty()) {
                            FeedSectionLink link = feedItem.sectionLinks.get(0);
                            Section section = new Section(link);
                            // The linked section is registered as pending before its activity
                            // starts, and no connectivity check is made.
                            flipboardManager.user.addPendingSection(section);
                            Bundle tracking = new Bundle();
                            tracking.putString("source", "contentGuide");
                            tracking.putString("rootGroupIdentifier", "notifications");
                            Intent intent = section.getIntent(this, tracking);
                            startActivity(intent);
                        }
                        break;

                    default:
                        break;
                }
            }
        }
	}

    /**
     * Builds a list view for any item with children. pushView chooses between the flipper's push
     * and a plain add followed by showing that child.
     */
    protected final ContentDrawerView addDrawerView(ContentDrawerListItem item, boolean pushView) {
        ContentDrawerView view = (ContentDrawerView) View.inflate(this, R.layout.content_drawer_view, null);
        String categoryTitle = null;
        if (item.getItemType() == 3) { // folder
            ConfigFolder folder = (ConfigFolder) item;
            categoryTitle = folder.categoryTitle;
        }
        // A folder's categoryTitle, when set, takes the place of the item name as the header.
        view.setHeader(categoryTitle == null ? item.getName() : categoryTitle, item.getDescription());
        view.setServiceId(item.getService());
        ((FLActionBar) view.findViewById(R.id.action_bar)).configure(true, false);
        // The item's children become the rows of the new list.
        view.adapter.setItems(item.getChildren());
        view.listView.setOnItemClickListener(this);

        if (item.getItemType() == 3) {
            ConfigFolder folder = (ConfigFolder) item;
            // For the favorites folder the empty message is cleared. The action button shows only
            // when the title differs, ignoring case, from the my_magazines string;
            // createFavoritesFolder uses exactly that title, so its folder shows no button.
            if (folder.groupid != null && folder.groupid.equals(favoritesGroupId)) {
                view.setEmptyMessage(null);
                if (!item.getTitle().equalsIgnoreCase(getResources().getString(R.string.my_magazines))) {
                    view.showActionButton();
                }
            }
        }

        if (pushView) {
            flipper.pushView(view);
        } else {
            flipper.addView(view);
            flipper.setDisplayedChild(flipper.indexOfChild(view));
        }
        return view;
    }

	private void loadSections(final ContentDrawerView view, final ConfigService service, String pageKey) {
		User u = FlipboardManager.instance.user;
		// Flap loads one page of the service's sections, and the observer fills the given view
		// when the result arrives.
		FlipboardManager.instance.getFlap().loadSubsections(u, service, pageKey, new Flap$SectionListObserver() {
			@Override
			public void onSectionListLoaded(Object sectionListResults) {
                SectionListResult result = (SectionListResult) sectionListResults;
                List<ContentDrawerListItem> results = result.getItems();
                // A null or empty result shows the view's empty message, just as an error does.
                if (results == null || results.isEmpty()) {
                    view.showEmptyMessage();
                } else if (service.id.equals("flipboard")) {
                    showSectionItems(results, result.pageKey, FlipboardManager.instance.user.getAccount("flipboard"));
                } else {
                    showSectionItems(results, result.pageKey, null);
                }
			}

			@Override
			public void onSectionListError(String message) {
                view.showEmptyMessage();
			}

            private void showSectionItems(final List<ContentDrawerListItem> sections, final String pageKey, final Account account) {
                // Rows are added on the UI thread, and the page key returned with the result is
                // stored on the view alongside them.
                FlipboardManager.instance.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (account != null) {
                            view.adapter.addItem(account);
                        }
                        view.setPageKey(pageKey);
                        for (ContentDrawerListItem c : sections) {
                            view.adapter.addItem(c);
                        }
                    }
                });
            }
		});
	}

	/**
	 * Removes the account, then pops the top list.
	 */
	public void onAccountRemoved(String accountId) {
		FlipboardManager.instance.removeAccount(accountId);
		flipper.popView();
	}

	public static void openContentDrawer(Activity parent) {
		ContentDrawerActivity.openContentDrawer(parent, false);
	}

    public static void openContentDrawerOnAccount(Activity parent) {
        ContentDrawerActivity.openContentDrawer(parent, true);
    }

    public static void openContentDrawerInFavorites(Activity parent, int favoritesSectionCount) {
        Intent intent = createDrawerIntent(parent);
        intent.putExtra("open_in_favorites", true);
        // Carries the count the caller passed in, next to the flag that makes openFromExtras push
        // the favorites folder.
        intent.putExtra("favorites_position", favoritesSectionCount);
        launchWithOrigin(parent, intent);
    }

    public static void openContentDrawerInNotifications(Activity parent) {
		Intent intent = createDrawerIntent(parent);
		intent.putExtra("open_in_notifications", true);
		launchWithOrigin(parent, intent);
	}

	public static void openContentDrawerForSearch(Activity parent) {
		Intent intent = createDrawerIntent(parent);
		intent.putExtra("search_requested", true);
		launchWithOrigin(parent, intent);
	}

	public static void openContentDrawer(Activity parent, boolean goToAccountPage) {
        Intent intent = createDrawerIntent(parent);
        // Every plain or account launch is logged locally as an opened content guide.
        UsageManagerV1.instance.logEventLocally("openedContentGuide");
		if (goToAccountPage) {
			intent.putExtra("open_in_account", true);
		}
		launchWithOrigin(parent, intent);
	}

	private static Intent createDrawerIntent(Activity parent) {
        // Tablet mode launches the tablet subclass, otherwise the phone one.
        return new Intent(parent, FlipboardApplication.instance.tabletMode ? ContentDrawerTabletActivity.class : ContentDrawerPhoneActivity.class);
    }

    private static void launchWithOrigin(Activity parent, Intent intent) {
        // When launched from a FeedActivity showing a section, that section's remote id rides
        // along as the origin.
        if (parent instanceof FeedActivity) {
            FeedActivity activity = (FeedActivity) parent;
            if (activity.section != null) {
                intent.putExtra("extra_origin_section_id", activity.section.tocSection.remoteid);
            }
        }
        parent.startActivity(intent);

        // Only in tablet mode is the launch transition overridden.
        if (FlipboardApplication.instance.tabletMode) {
            parent.overridePendingTransition(R.anim.slide_up_exit, -1);
        }

    }
    /**
     * Unlike the other openers it skips launchWithOrigin, so no origin id or tablet transition is
     * added. "profile" also sets the favorites extra, which openFromExtras checks before
     * selection_path.
     */
    public static void openContentDrawerToPath(Activity parent, String selectionPath) {
        UsageManagerV1.instance.logEventLocally("openedContentGuide");
        Intent intent = new Intent(parent, FlipboardApplication.instance.tabletMode ? ContentDrawerTabletActivity.class : ContentDrawerPhoneActivity.class);
        if (selectionPath.equals("profile")) {
            intent.putExtra("open_in_favorites", true);
        }
        intent.putExtra("selection_path", selectionPath);
        parent.startActivity(intent);

    }

    public void send(View view) {
        // Forwards to the social card added for a notification; nothing happens when no such
        // fragment is attached.
        SocialCardFragment socialCardFragment = (SocialCardFragment) getSupportFragmentManager().findFragmentByTag("social_card");
        if (socialCardFragment != null) {
            socialCardFragment.send(view);
        }
    }
    public void consume(View view) {
    }

    @Override
    public final String getUsageScreenName() {
        return "content_guide";
    }
}
