/*
 * Keeps one user's local state (followed sections, accounts, magazines and the server-synced
 * UserState) in SQLite tables and keeps it in step with the server. Each edit to that state goes
 * through commitStateChange with a StateChanger under stateLock. A commit snapshots userState plus
 * the current section list into pendingUserState and persists syncNeeded. When the network is
 * usable, it also schedules a TimerTask that sends the snapshot through sendUserState. Server
 * state arrives through addObserver or fetchUserInfo and is merged by applyUserState, which sets
 * syncing so its own section edits schedule no further sync. Observers hear about changes through
 * Message values.
 */
package flipboard.service;

import android.content.ContentValues;
import android.content.SharedPreferences;

import com.squareup.otto.Bus;

import flipboard.activities.LaunchActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragment$ItemHidden;
import flipboard.io.ItemCache;
import flipboard.io.NetworkManager;
import flipboard.io.UsageEventV1;
import flipboard.io.UsageManagerV1;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FirstRunSection;
import flipboard.model.Magazine;
import flipboard.model.MagazineListResult;
import flipboard.model.TocSection;
import flipboard.model.UserInfo;
import flipboard.model.UserService;
import flipboard.model.UserState;
import flipboard.model.UserState$MutedAuthor;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$CommonEventData;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.usage.UsageEvent$FollowFrom;
import flipboard.usage.UsageV2MigrationHelper;
import flipboard.util.Callback;
import flipboard.util.Format;
import flipboard.util.Log;
import flipboard.util.Observable;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class User extends Observable<User, User.Message, Object> implements SharedPreferences.OnSharedPreferenceChangeListener {
	public static final Log log = Log.getLog("service");

	public final FlipboardManager manager = FlipboardManager.instance;

	/**
	 * "0" means the user has no server uid yet; hasUid and isLoggedIn test for it.
	 */
	public String uid;

	/**
	 * Null until loaded from the database or server; getMagazines and findMagazine start a fetch
	 * while it is null.
	 */
	public List<Magazine> magazines;
	public List<Magazine> contributorMagazines;
	/**
	 * Followed sections in display order, with cover stories normally at position 0. sortSections
	 * replaces this list object, so a caller holding the old reference keeps the pre-sort order.
	 */
	public List<Section> sections = new CopyOnWriteArrayList<Section>();
	public List<Section> librarySections = new CopyOnWriteArrayList<Section>();
	/**
	 * Searched before sections by findLoadedSection and cleaned of a service's private sections by
	 * removeSectionsOfService. It is a plain ArrayList, unlike the two lists above.
	 */
	public List<Section> pendingSections = new ArrayList<Section>(5);
	/**
	 * State adopted from the server or loaded from the userstate row; null for a user with no
	 * stored state.
	 */
	public UserState userState;
	final Observer<Section, Section.Message, Object> sectionObserver;
	/**
	 * Snapshot built by commitStateChange and waiting to be sent; guarded by stateLock and cleared
	 * when the sync task fires.
	 */
	UserState pendingUserState;
	/** If pendingUserState is valid, this is the time it became valid. Otherwise undefined. */
	long syncNeededTime;
	/** Scheduled sync task. Null if sync is not scheduled. */
	TimerTask syncTask;
	/** Internal lock object for sync operations. */
	Object stateLock = new Object();
	/** Lock to prevent recursive sync setups */
	private boolean syncing;

	private final int initialRevision = 0;

	/** Last time the user's content sections refreshed */
	public long lastRefresh;

	/** Last time that the user's info (e.g. list of added accounts) was retrieved from the server. */
	public long lastUserInfoRequest;

	/**
	 * Keyed by "service:userid", so one service can hold several accounts; getAccount returns
	 * whichever the map iterates first.
	 */
	public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>(30);

	/** Name of the user's Flipboard account, null until that account is known. */
	public String displayName;

	/** The cover section is shown at the top of your section list. */
	public Section coverStoriesSection;

	/**
	 * Count of outstanding magazine requests; fetchMagazines only starts when it is 0 and then
	 * sets it to 2, one per request.
	 */
	AtomicInteger pendingMagazineRequests = new AtomicInteger();

	/**
	 * Observers added through addObserver. They stay registered only until the next sync ends,
	 * when setSyncState unregisters them.
	 */
	private ArrayList<Observer<User, Message, Object>> observers = new ArrayList<Observer<User, Message, Object>>();

	public enum Message {
		/** Sync attempt on the current User. */
		SYNC_STARTED,
		/** Sync was unsuccessful. */
		SYNC_FAILED,
		/** Sync succeeded, and remote state has been updated locally. */
		SYNC_SUCCEEDED,
		/** Sections list changed, and the section list UI should reflect that. */
		SECTIONS_CHANGED,
		/** A section was added. */
		SECTION_ADDED,
		/** A section was removed. */
		SECTION_REMOVED,
		/** The user's following state changed */
		FOLLOWING_CHANGED,
		/** the unread count for curator's notifications has been fetched */
		UNREAD_NOTIFICATIONS_UPDATED,
		/** the user's magazine list was updated */
		MAGAZINES_CHANGED,
		/** authors that have been muted changed */
		MUTED_AUTHORS_CHANGED,

	}

	/** The local user's message bus. */
	public final Bus bus = new Bus();

	/**
	 * addObserver skips a new state request while this is SYNC_STARTED.
	 */
	private Message syncState;

	/**
	 * Curator notification unread count, changed by refreshUnreadCount only when the server value
	 * differs.
	 */
	public int unreadCount;

	/**
	 * Mirrors the show_status_updates preference (default true); when it is false, isItemMuted
	 * hides every item of type status.
	 */
	private boolean showStatusUpdates;
	Section curatorSection;

	/**
	 * Reads the userstate row, the accounts and the first pass of sections through database
	 * operations, then starts background tasks for magazines and the remaining sections. Accounts
	 * are read before sections because the section filter calls hasAccount.
	 */
	public User(String uid) {
		this.uid = uid;
		sectionObserver = new User.SectionObserver(this);
		ensureUserStateRow();
		// With uid "0" the userstate query is skipped and userState stays null.
		if (hasUid()) {
			manager.databaseOperation("userstate", true, new DatabaseHandler() {
				@Override
				public final void run() {
					query("SELECT * FROM userstate where uid = ?", User.this.uid);
					if (cursor.moveToNext()) {
						byte[] state = getBlob("state");
						if (state != null) {
							userState = JsonSerializationWrapper.fromBytes(state, UserState.class);
						}
						// The stored column holds seconds; multiply by 1000 to get milliseconds. A
						// nonzero value means an unsent change survived a restart; it is committed
						// again once the sections are loaded.
						syncNeededTime = 1000L * getInt("syncNeeded");
						if (syncNeededTime > 0) {
							commitStateChange(null);
						}
						lastRefresh = 1000L * getInt("lastRefresh");
					}
				}
			});
			// onUserStateChanged is called only when a stored state was found.
			if (userState != null) {
				manager.onUserStateChanged(this);
			}
		}

		// load accounts
		manager.databaseOperation("accounts", true, new DatabaseHandler() {
			@Override
			public final void run() {
				for (ContentValues v : readAll()) {
					Account account = new Account(v);
					// Uses the same "service:userid" key as addAccount and setAccounts, so later
					// server account lists match these entries.
					accounts.put(account.getService() + ":" + account.userService.userid, account);
					if ("flipboard".equals(account.getService())) {
						displayName = account.getName();
					}
				}
			}
		});

		// load magazines
		FlipboardManager.instance.runTask("User:loadMagazines", new Runnable() {
			public void run() {
				// Rows are split by the contributor column. ORDER BY contributor, id keeps each
				// list in id order.
				final List<Magazine> magazines = new ArrayList<Magazine>();
				final List<Magazine> contributorMagazines = new ArrayList<Magazine>();
				DatabaseHandler handler = new DatabaseHandler() {
					@Override
					public final void run() {
						if (tableExists("magazines")) {
							query("SELECT * FROM MAGAZINES WHERE uid = ? ORDER BY contributor ASC, id ASC", uid);
							while (cursor.moveToNext()) {
								Magazine magazine = Magazine.magazineFromDatabaseHandler(this);
								boolean contributor = (getInt("contributor") == 1);
								if (contributor) {
									contributorMagazines.add(magazine);
								}
								else {
									magazines.add(magazine);
								}
							}
						}
						else {
							log.warning("Unable to load magazines because table doesn't exist");
						}
					}
				};
				// The lists are assigned and observers notified after databaseTask returns; a
				// missing table leaves both lists empty.
				manager.databaseTask("magazines", handler);
				User.this.magazines = magazines;
				User.this.contributorMagazines = contributorMagazines;
				notifyObservers(Message.MAGAZINES_CHANGED, magazines);
			}
		});

		// load sections from the database
		final List<Section> sectionsToRemove = new ArrayList<Section>();
		// Sections count as stale when lastRefresh is 600000 ms (10 minutes) or more in the past.
		// For example, lastRefresh 0 from a missing row makes every loaded section stale.
		final boolean stale = System.currentTimeMillis() - lastRefresh >= 600000L ? true : false;
		manager.databaseOperation("sections", true, new DatabaseHandler() {
			@Override
			public final void run() {
				// LIMIT Integer.MAX_VALUE with OFFSET 0 reads every section row of this uid.
				query("SELECT descriptor,sectionId,title,service,image,tocItem,id,pos,remoteId,private,unreadRemoteId,metaData FROM sections WHERE uid = ? LIMIT ? OFFSET 0",
						uid, String.valueOf(Integer.MAX_VALUE));
				while (cursor.moveToNext()) {

					Section section = new Section(this);
					// Only the first cover stories row is kept; later duplicates are skipped
					// without being deleted.
					if (section.isCoverStories()) {
						if (coverStoriesSection != null)
							continue;
						coverStoriesSection = section;
					}
					else if (!section.meta.isPlaceHolder && section.tocSection._private && !hasAccount(section.tocSection.service)) {
						sectionsToRemove.add(section);
						continue;
					}

					if (section.tocSection.isLibrarySection) {
						long timeSinceLastUpdate = System.currentTimeMillis() - section.tocSection.lastUpdated;
						// Library sections are kept for 604800000 ms (7 days) after lastUpdated.
						// One updated 8 days ago has its row deleted and is not listed.
						if (timeSinceLastUpdate < 604800000L) {
							librarySections.add(section);
						}
						else {
							// Remove the expired library item
							final Section s = section;
							FlipboardManager.instance.databaseOperation("sections", true, new DatabaseHandler() {
								@Override
								public final void run() {
									delete("id = ?", new String[] { String.valueOf(s.databaseId) });
								}
							});
						}
					}
					else {
						sections.add(section);
					}
					section.stale = stale;
					section.registerObserver(sectionObserver);
				}
			}
		});
		// ensure we have a cover stories section
		if (coverStoriesSection == null) {
			coverStoriesSection = new Section("auth/flipboard/coverstories", "Cover Stories", "", "", false);
			addSectionWithOptions(coverStoriesSection, false, true, null);
			coverStoriesSection.stale = true;
		}

		// load the remaining sections in the background
		FlipboardManager.instance.runTask("User:loadSections", new Runnable() {
			@Override
			public void run() {
				manager.databaseTask("sections", new DatabaseHandler() {
					@Override
					public final void run() {
						// Reads from offset Integer.MAX_VALUE with limit 999999. It treats cover
						// stories and orphaned private sections like the first query, but adds
						// every other row to sections.
						query("SELECT descriptor,sectionId,title,service,image,tocItem,id,pos,remoteId,private,unreadRemoteId,metaData FROM sections WHERE uid = ? LIMIT ? OFFSET ?", uid, "999999", String.valueOf(Integer.MAX_VALUE));
						while (cursor.moveToNext()) {
							Section section = new Section(this);
							if (section.isCoverStories()) {
								if (coverStoriesSection != null) {
									continue;
								} else {
									coverStoriesSection = section;
								}
							} else if (!section.meta.isPlaceHolder && section.tocSection._private && !hasAccount(section.tocSection.service)) {
								sectionsToRemove.add(section);
								continue;
							}
							sections.add(section);
							section.stale = stale;
							section.registerObserver(sectionObserver);
						}
						// After sorting by stored position, cover stories is forced to index 0 and
						// all positions are renumbered 0..n-1. For example, cover stories at
						// position 3 among four sections ends at 0, with the others at 1, 2 and 3.
						sortSections();
						if (coverStoriesSection.position != 0) {
							sections.remove(coverStoriesSection);
							sections.add(0, coverStoriesSection);
							int i = 0;
							for (Section s : sections) {
								s.position = i++;
							}
						}
						// Deleting the orphaned rows changes the followed list, so a commit
						// without a changer snapshots it for sync.
						if (sectionsToRemove.size() > 0) {
							manager.databaseTask("sections", new DatabaseHandler() {
								@Override
								public final void run() {
									for (Section section : sectionsToRemove) {
										delete("id = ?", new String[] { String.valueOf(section.databaseId) });
									}
								}
							});
							commitStateChange(null);
						}
						else if (syncNeededTime > 0) {
							// An unsent change survived a restart; now that sections are loaded it
							// can be committed again.
							commitStateChange(null);
						}

						notifyObservers(Message.SECTIONS_CHANGED, User.this);
					}
				});
			}
		});
		SharedPreferences prefs = manager.prefs;
		showStatusUpdates = prefs.getBoolean("show_status_updates", true);
		prefs.registerOnSharedPreferenceChangeListener(this);

		// A stored state counts as synced until the first addObserver request reports otherwise.
		syncState = hasUserState() ? Message.SYNC_SUCCEEDED : Message.SYNC_FAILED;
		// Created only for a user with a Flipboard account; getCuratorSection creates it on demand
		// once the account exists.
		if (!isMissingFlipboardAccount()) {
			createCuratorSection();
		}
		// The preference is set before the task runs, so the items column is cleared at most once
		// per install, even if the update reports no rows.
		if (!prefs.getBoolean("has_cleared_old_item_storage", false)) {
			prefs.edit().putBoolean("has_cleared_old_item_storage", true).apply();
			// clear the items column of the stored sections
			FlipboardManager.instance.runTask("User:clearOldItemStorage", new Runnable() {
				@Override
				public void run() {
					manager.databaseTask("sections", new DatabaseHandler() {

						@Override
						protected void run() {
							ContentValues nullifyItemsCV = new ContentValues();
							nullifyItemsCV.put("items", (byte[])null);
							// A null where-clause updates every row of the sections table, for all
							// uids.
							int result = db.update(table, nullifyItemsCV, null, null);
							if (result <= 0) {
								Log.main.info("Unable to clear old item storage", new Object[0]);
							}
						}
					});
				}
			});
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Keeps showStatusUpdates in step with the preference, so isItemMuted need not reread it.
		if (key.equals("show_status_updates")) {
			showStatusUpdates = sharedPreferences.getBoolean("show_status_updates", true);
		}
	}

	/**
	 * Returns true when the default locale is not allowed by the app config: each non-null list
	 * among TopicLocales, TopicLanguageCodes and TopicCountryCodes must contain the matching part
	 * of the locale. For example, locales [en_US], languages null and countries [US] with default
	 * en_GB fail the first check, so the method returns true.
	 */
	public static boolean isTopicLocaleExcluded() {
		List<String> locales = FlipboardManager.instance.getAppConfig().TopicLocales;
		List<String> languages = FlipboardManager.instance.getAppConfig().TopicLanguageCodes;
		List<String> countries = FlipboardManager.instance.getAppConfig().TopicCountryCodes;

		boolean result = true;

		String currentLocale = Locale.getDefault().toString();
		if (locales != null && currentLocale != null) {
			result = locales.contains(currentLocale);
		}

		String currentLanguage = Locale.getDefault().getLanguage();
		if (result && languages != null && currentLanguage != null) {
			result = languages.contains(currentLanguage);
		}

		String currentCountry = Locale.getDefault().getCountry();
		if (result && countries != null && currentCountry != null) {
			result = result && countries.contains(currentCountry);
		}
		return !result;
	}

	/**
	 * Attaches a server uid to a user that had none. A different uid on a user that already has
	 * one throws; the same uid returns without effect.
	 */
	public final void setUid(final String uid) {
		if (uid.equals("0")) {
			throw new IllegalArgumentException("cannot set a user's uid to 0");
		}
		if (hasUid()) {
			if (!this.uid.equals(uid)) {
				throw new IllegalArgumentException(Format.format("warning new uid doesn't match existing: %s vs %s", uid, this.uid));
			}
			return;
		}
		this.uid = uid;
		// move the stored sections to the new uid
		manager.databaseOperation("sections", true, new DatabaseHandler() {
			@Override
			public final void run() {
				ContentValues v = new ContentValues();
				v.put("uid", uid);
				db.update("sections", v, null, null);
			}
		});
		manager.onUserUidSet(this);
		// The userstate row is created for the new uid before saveUserState writes the state into
		// it. The curator section and unread count come after because they need a uid.
		ensureUserStateRow();
		saveUserState();
		UsageManagerV1.instance.update(FlipboardManager.instance.usageInfo);
		createCuratorSection();
		refreshUnreadCount();
	}


	private void createCuratorSection() {
		curatorSection = new Section("auth/flipboard/curator%2Fnotifications", null, null, null, false);
		curatorSection.retainItems = true;
	}

	public final boolean isMissingFlipboardAccount() {
		return (getAccount("flipboard") == null);
	}

	/**
	 * Assumes uid is non-null; isLoggedIn is the variant that also accepts null.
	 */
	public final boolean hasUid() {
		return !uid.equals("0");
	}

	/**
	 * Get the placeholder section for the user's curator notifications inbox
	 */
	public final Section getCuratorSection() {
		// Returns null without a uid or a Flipboard account; otherwise the section is created on
		// first use.
		if (!hasUid() || isMissingFlipboardAccount()) {
			return null;
		}
		if (curatorSection == null) {
			createCuratorSection();
		}
		return curatorSection;
	}

	public final void refreshUnreadCount() {
		if (getCuratorSection() == null) {
			return;
		}

		FlipboardManager fm = FlipboardManager.instance;
		// Looks up the curator section's remote id in the unreadcounts object and sends
		// UNREAD_NOTIFICATIONS_UPDATED only when the count changes. A failed request leaves
		// unreadCount as it was.
		Flap$JSONResultObserver observer = new Flap$JSONResultObserver() {
			@Override
			public void notifySuccess(FLObject result) {
				final FLObject unreadCounts = result.getObject("unreadcounts");
				for (String sectionId : unreadCounts.keySet()) {
					if (sectionId.equals(curatorSection.tocSection.remoteid)) {
						final int count = unreadCounts.getInt(sectionId);
						if (count != unreadCount) {
							unreadCount = count;
							notifyObservers(Message.UNREAD_NOTIFICATIONS_UPDATED, null);
						}
					}
				}
			}

			@Override
			public void notifyFailure(String msg) {
			}
		};
		new Flap$UnreadCountRequest(fm, FlipboardManager.instance.user).request("flipboard", observer);

	}

	public final boolean hasUserState() {
		return userState != null;
	}

	public final Account getAccount(final String service) {
		// A linear scan by service name only; with several accounts for one service, the result
		// depends on map iteration order.
		for (Account account: accounts.values()) {
			if (account.getService().equals(service)) {
				return account;
			}
		}
		return null;
	}

	public final boolean hasAccount(String service) {
		return getAccount(service) != null;
	}

	public final boolean hasAccount() {
		return hasAccount("flipboard");
	}

	/**
	 * Sync the local accounts with the server's list. Local accounts not in the server's list are removed, and the
	 * server's accounts are added.
	 *
	 * @param services
	 *            the (new) list from the server
	 */
	public final void setAccounts(List<UserService> services, List<UserService> readLaterServices) {
		// create a set of service names so we can test for membership below
		Set<String> serviceNamesFromServer = new HashSet<String>(30);
		// Keys use the same "service:userid" form as the accounts map, so membership compares
		// directly. For example, local twitter:1 and flipboard:9 with a server list of
		// [flipboard:9] removes twitter:1 together with that service's private sections.
		if (services != null) {
			for (UserService service : services) {
				serviceNamesFromServer.add(service.service + ":" + service.userid);
			}
		}
		if (readLaterServices != null) {
			for (UserService service : readLaterServices) {
				serviceNamesFromServer.add(service.service + ":" + service.userid);
			}
		}

		// remove accounts that are no longer present
		List<Account> accountsToRemove = new ArrayList<Account>(accounts.size());
		for (Map.Entry<String, Account> entry : accounts.entrySet()) {
			if (!serviceNamesFromServer.contains(entry.getKey())) {
				accountsToRemove.add(entry.getValue());
			}
		}
		removeAccounts(accountsToRemove);

		// add the server's accounts
		if (services != null) {
			for (UserService service : services) {
				addAccount(new Account(service));
			}
		}
		if (readLaterServices != null) {
			for (UserService service : readLaterServices) {
				addAccount(new Account(service, true));
			}
		}
	}

	public final Section findSection(String remoteId) {
		// Tries the id as given, then with the "auth/" prefix removed or added. For example,
		// "auth/x" falls back to "x", and "x" falls back to "auth/x".
		if (remoteId != null) {
			Section section =  findLoadedSection(remoteId);
			if (section == null) {
				if (remoteId.startsWith("auth/")) {
					section = findLoadedSection(remoteId.substring(5));
				} else {
					section = findLoadedSection("auth/" + remoteId);
				}
			}
			return section;
		}
		return null;
	}

	private Section findLoadedSection(String remoteId) {
		// Pending sections are searched before followed ones, and a match on either remoteid or
		// unreadRemoteid counts.
		if (remoteId != null) {
			for (Section section : pendingSections) {
				if (remoteId.equals(section.tocSection.remoteid) || remoteId.equals(section.tocSection.unreadRemoteid)) {
					return section;
				}
			}
			for (Section section : sections) {
				if (remoteId.equals(section.tocSection.remoteid) || remoteId.equals(section.tocSection.unreadRemoteid)) {
					return section;
				}
			}
		}
		return null;
	}

	public final void addAccount(final Account account) {
		manager.databaseOperation("accounts", true, new DatabaseHandler() {

			@Override
			public final void run() {
				// The account enters the map only after its row insert returns a non-negative id;
				// a Flipboard account also sets displayName.
				ContentValues cv = account.toContentValues();
				account.databaseId = insert(cv);
				if (account.databaseId < 0) {
					return;
				}
				accounts.put(account.getService() + ":" + account.userService.userid, account);
				if ("flipboard".equals(account.getService())) {
					displayName = account.getName();
				}
			}
		});
	}

	public final void removeAccounts(final List<Account> accountsToRemove) {
		manager.databaseOperation("accounts", true, new DatabaseHandler() {

			@Override
			public final void run() {
				// Each account row is deleted by databaseId and the account leaves the map. All
				// private sections of its service are removed, even if another account for that
				// service remains.
				for (Account account : accountsToRemove) {
					deleteRows("id = ?", new String[] { String.valueOf(account.databaseId) });
					accounts.remove(account.getService() + ":" + account.userService.userid);
					// clean up the private sections of the account's service
					removeSectionsOfService(account.getService());
				}
			}
		});
	}

	private void forEachPrivateSectionOfService(final String service, Callback<Section> callback) {
		// A section present in both lists is passed to the callback twice.
		for (Section section : sections) {
			if (section.tocSection._private && service.equals(section.tocSection.service)) {
				callback.onResult(section);
			}
		}

		for (Section section : pendingSections) {
			if (section.tocSection._private && service.equals(section.tocSection.service)) {
				callback.onResult(section);
			}
		}
	}

	/**
	 * Remove all sections that match the specified service name
	 * @param service the partner service identifier
	 */
	public final void removeSectionsOfService(String service) {
		// Matches are collected first, because removing from pendingSections while
		// forEachPrivateSectionOfService iterates it could throw ConcurrentModificationException.
		// Sections found only in pendingSections still reach removeSection, which returns false
		// for them.
		final List<Section> sections = new ArrayList<Section>();
		final List<Section> pendingSections = new ArrayList<Section>();
		forEachPrivateSectionOfService(service, new Callback<Section>() {
			@Override
			public void onResult(Section section) {
				pendingSections.add(section);
				sections.add(section);
			}
			
		});
		
		for (Section section : pendingSections) {
			this.pendingSections.remove(section);
		}
		
		for (Section section : sections) {
			removeSection(section);
		}
	}
	
	/**
	 * Steps to performing a user change:
	 * <ol><li>Create a new UserState from the old.</li>
	 * <li>Modify the new UserState</li>
	 * <li>Start a scheduled sync task with the new UserState to send it to the server.</li>
	 * <li>Persist the sync-needed time into our local SQL database</li>
	 * </ol>
	 * @return true if commit actually occurred.
	 */
	public final boolean commitStateChange(User.StateChanger stateChanger) {
		// Delay in milliseconds before the scheduled sync sends the snapshot.
		long persistFrom = 5000L;
		synchronized (stateLock) {
			// The changer runs before the uid, syncing and section-count checks, so its edit stays
			// applied locally even when this method then returns false.
			boolean commit = (stateChanger == null) || stateChanger.change();
			if (!hasUid()) {
				return false;
			}
			if (syncing) {
				return false;
			}
			if (!commit) {
				return false;
			}
			// A list holding only cover stories, or nothing, is never synced; this also covers the
			// constructor's commit before sections are loaded.
			if (sections.size() <= 1) {
				log.info("not sync'ng after state change: there's only %d sections on client!", sections.size());
				return false;
			}
			// The snapshot copies userState and appends the TocSection of every followed section
			// except cover stories, in list order.
			pendingUserState = new UserState(userState);
			syncNeededTime = System.currentTimeMillis();
			for (Section section: sections) {
				if (!(section == coverStoriesSection)) {
					pendingUserState.addSection(section.tocSection);
				}
			}
			if (!NetworkManager.instance.isUsable()) {
				// Offline, the snapshot stays in pendingUserState and syncNeeded is still persisted
				// below, so the sync resumes on a later commit or after a restart.
			} else {
				scheduleSync(persistFrom); // have to also save at this point (in case app is killed before that fires)
			}
		}
		// syncNeeded is written in seconds, outside the lock; for example, syncNeededTime 12345678
		// ms stores 12345. A nonzero value makes the constructor commit again after a restart.
		DatabaseHandler handler = new DatabaseHandler() {
			@Override
			public final void run() {
				ContentValues v = new ContentValues();
				v.put("syncNeeded", syncNeededTime / 1000L);
				update(v, "uid = ?", new String[] { uid });
			}
		};
		manager.databaseOperation("userstate", true, handler);
		return true;
	}

	/** schedule a sync to the specified delay */
	final void scheduleSync(final long delay) {
		synchronized (stateLock) {
			// Any earlier task is cancelled, so only the latest snapshot is sent.
			if (syncTask != null) {
				syncTask.cancel();
			}

			if (pendingUserState != null) {
				syncTask = new TimerTask() {
					@Override
					public void run() {
						// The network is checked when the task fires. If it is unusable, nothing
						// is sent and pendingUserState stays for a later commit.
						if (NetworkManager.instance.isUsable()) {
							synchronized(stateLock) {
								// A task that was replaced by a newer scheduleSync after it began
								// running finds syncTask changed and does nothing.
								if (this == syncTask) {
									syncTask = null;
									final UserState pending = pendingUserState;
									// The snapshot is taken and cleared under the lock before
									// sending, so a commit made during the request builds a fresh
									// snapshot.
									pendingUserState = null;
									syncNeededTime = 0L;
									sendUserState(pending);
								}
							}
						}
					}
				};
				manager.timer.schedule(syncTask, delay);
			}
		}
	}

	/** send the given state to the server and adopt it on success */
	final void sendUserState(final UserState pending) {
		Flap flap = FlipboardManager.instance.getFlap();
		Flap$UserStateRequest stateRequest = new Flap$UserStateRequest(flap, User.this);
		// A success response adopts the sent snapshot as userState with the server's revision. A
		// response with success false pulls the server state again through fetchUserInfo. A failed
		// request sets SYNC_FAILED.
		stateRequest.send(pending, new Flap$TypedResultObserver<UserState>() {
			@Override
			public final void notifySuccess(UserState us) {
				// Cleared on any response, whether or not the server accepted the state.
				FlipboardManager.instance.prefs.edit().putBoolean("sync_social_follow_on_launch", false).apply();

				if (us.success) {
					userState = pending;
					// copy the new revision into current userstate
					userState.state.revision = us.revision;
					User.this.saveUserState();
					User.this.setSyncState(Message.SYNC_SUCCEEDED);
					// Positions are set to list indexes in memory only; the rows keep their stored
					// pos until the section is saved again.
					for (int i = sections.size() - 1; i >= 0; i--) {
						Section section = sections.get(i);
						if (section.position != i) {
							section.position = i;
						}
					}
					return;
				}
				// sync failed, so pull down the current user info again
				User.this.fetchUserInfo(new Flap$TypedResultObserver<Object>() {
					@Override
					public final void notifySuccess(Object value) {
						User.this.setSyncState(Message.SYNC_SUCCEEDED);
					}

					@Override
					public final void notifyFailure(String message) {
						User.this.setSyncState(Message.SYNC_FAILED);
					}
				});
			}

			@Override
			public final void notifyFailure(String msg) {
				setSyncState(Message.SYNC_FAILED);
			}
		});
	}

	public final void addObserver(final Observer<User, User.Message, Object> observer) {
		Flap flap = FlipboardManager.instance.getFlap();
		// The observer is kept in observers as well as registered, so setSyncState can unregister
		// it when the sync ends.
		if (observer != null) {
			synchronized (observers) {
				observers.add(observer);
				registerObserver(observer);
			}
		}
		// Without a uid no request is made; SYNC_FAILED is posted at once, which also releases the
		// observer.
		if (!hasUid()) {
			setSyncState(Message.SYNC_FAILED);
			return;
		}
		// While a request is already running, the new observer just waits for its outcome.
		switch (syncState) {
		case SYNC_STARTED:
			break;
		default:
			setSyncState(Message.SYNC_STARTED);
			// Revision -1 asks for the full state when nothing is stored locally.
			int revision = (userState == null) ? -1 : userState.getRevision();

			Flap$TypedResultObserver<UserState> stateObserver = new Flap$TypedResultObserver<UserState>() {
				@Override
				public final void notifySuccess(UserState us) {
					// An empty server state, when a local one exists, pushes the local state
					// through commitStateChange. A lower server revision does the same: with local
					// 7 and server 5, the local state is committed. Any other successful response
					// is applied.
					if (us.success) {
						if (us.empty()) {
							if (userState != null) {
								commitStateChange(null);
							}
						}
						// if the returned revision is less than our current revision, don't overwrite
						else if (us.getRevision() < getRevision()) {
							commitStateChange(null);
						}
						else {
							applyUserState(us);
						}
						setSyncState(Message.SYNC_SUCCEEDED);
					}
					else {
						// A response with success false takes the failure path with its error
						// message.
						notifyFailure(String.valueOf(us.errormessage));
					}
				}

				@Override
				public final void notifyFailure(String msg) {
					setSyncState(Message.SYNC_FAILED);
				}
			};
			Flap$UserStateRequest stateRequest = new Flap$UserStateRequest(flap, this);
			stateRequest.request(revision, stateObserver);
			break;
		}		
	}

	/** mark every non-placeholder section stale and refresh */
	public final void refreshSections(final boolean isUserInitiated) {
		// Runs only while the network is usable and the app is not paused; placeholders keep their
		// stale flag.
		if (NetworkManager.instance.isUsable() && !manager.isPaused()) {
			for (Section section : sections) {
				if (!section.meta.isPlaceHolder) {
					section.stale = true;
				}
			}
			updateLastRefresh();
			manager.refreshStaleSections(isUserInitiated);
		}
	}

	/** if our last refresh was more than maxAge ago, refresh now. */
	public final boolean refreshIfStale(final long maxAge) {
		long now = System.currentTimeMillis();
		// With maxAge 600000 and lastRefresh 5 minutes ago, this returns false at once.
		if (now - lastRefresh < maxAge) {
			return false;
		}
		else if (NetworkManager.instance.isUsable() && !manager.isPaused() && !NetworkManager.instance.isOnDemandMobile()) {
			FlipboardManager mgr = FlipboardManager.instance;
			Flap$UpdateRequest updateRequest = mgr.getFlap().createUpdateRequest(this, false);
			updateRequest.addSection(coverStoriesSection, null, null);
			updateRequest.enqueue();
			updateLastRefresh();
			return true;
		}
		return false;
	}

	private void clearSectionCallbacks() {
		// Calls pickTocItem with a null Runnable on each followed section after a mute change.
		for (Section section: sections) {
			section.pickTocItem((Runnable) null);
		}
	}

	public final void updateLastRefresh() {
		lastRefresh = System.currentTimeMillis();
		// lastRefresh is stored in seconds; when no row matches the uid, a row is inserted
		// instead.
		manager.databaseOperation("userstate", true, new DatabaseHandler() {
			@Override
			public final void run() {
				ContentValues v = new ContentValues();
				v.put("lastRefresh", (lastRefresh / 1000));
				if (!update(v, "uid = ?", new String[] { uid })) {
					v.put("uid", uid);
					insert(v);
				}
			}
		});
	}

	public final void fetchUserInfo(final Flap$TypedResultObserver<Object> observer) {
		lastUserInfoRequest = System.currentTimeMillis();
		// The request carries the local revision, or -1 when none exists. A non-empty reply
		// replaces accounts, magazines (when non-null) and state. The observer hears success even
		// for an empty reply, and failure with a null message.
		FlapClient.get().userInfo(getRevision(), new retrofit.Callback<UserInfo>() {
			@Override
			public void success(UserInfo result, Response response) {
				UserInfo info = result.get();
				if (!info.empty()) {
					setAccounts(info.myServices, info.myReadLaterServices);
					setMagazines(info.magazines);

					applyUserState(new UserState(info));
				}
				if (observer != null)
					observer.notifySuccess((Object)null);
			}

			@Override
			public void failure(RetrofitError error) {
				if (observer != null)
					observer.notifyFailure(null);
			}
		});
	}

	private void setSyncState(Message state) {
		// Observers are notified first, so addObserver's observers still receive SYNC_SUCCEEDED or
		// SYNC_FAILED before being unregistered; SYNC_STARTED keeps them registered.
		syncState = state;
		notifyObservers(state, null);
		switch (state) {
		case SYNC_FAILED:
		case SYNC_SUCCEEDED:
			synchronized (observers) {
				for (Observer<User, Message, Object> o : observers) {
					unregisterObserver(o);
				}
				observers.clear();
			}
			break;
		default:
			break;
		}
	}

	private void ensureUserStateRow() {
		if (hasUid()) {
			manager.databaseOperation("userstate", true, new DatabaseHandler() {
				@Override
				public final void run() {
					// Creates a row holding only the uid, so later update calls keyed on uid have
					// a row to change.
					query("select uid from userstate where uid = ?", uid);
					if (!cursor.moveToNext()) {
						ContentValues v = new ContentValues();
						v.put("uid", uid);
						insert(v);
					}
				}
			});
		}
	}

	final void saveUserState() {
		if (hasUid()) {
			manager.databaseOperation("userstate", true, new DatabaseHandler() {
				@Override
				public final void run() {
					ContentValues v = new ContentValues();
					// The whole state is serialized to JSON bytes together with syncNeeded in
					// seconds. When the update matches no row, one is inserted.
					v.put("state", JsonSerializationWrapper.toBytes(userState));
					v.put("syncNeeded", (syncNeededTime / 1000));
					if (!update(v, "uid = ?", new String[] { uid })) {
						v.put("uid", uid);
						insert(v);
					}
				}
			});
		}
	}

	final int getRevision() {
		return (userState == null) ? -1 : userState.getRevision();
	}

	final void refreshSectionsForAccount(Account account) {
		boolean changed = false;
		// With a null account, placeholders whose service now has an account become real and
		// stale. With an account, that service's private sections are marked stale. A refresh is
		// requested only when some section changed.
		for (Section section : sections) {
			if (account == null) {
				if (section.meta.isPlaceHolder && hasAccount(section.tocSection.service)) {
					section.setPlaceHolder(false);
					section.stale = true;
					changed = true;
				}
			}
			else if (section.tocSection._private && section.tocSection.service.equals(account.getService())) {
				section.stale = true;
				changed = true;
			}
		}
		if (changed) {
			manager.refreshStaleSections(false);
		}
	}

	final void applyUserState(UserState newState) {
		// A state without tocSections is reported as a usage event and ignored.
		if (newState.state == null || newState.state.data == null || newState.state.data.tocSections == null) {
			UsageEventV1.report("unwanted.invalid_state_in_syncUserState");
			return;
		}
		final int currentRevision = getRevision();
		// Same revision: the current state is kept and only placeholder sections are reconciled
		// with the accounts.
		if (newState.getRevision() == currentRevision) {
			refreshSectionsForAccount(null);
			return;
		}
		// For an unmodified older state, only its revision number is copied into the current
		// state.
		if (newState.state.unmodified && newState.getRevision() < currentRevision) {
			userState.state.revision = newState.state.revision;
			return;
		}
		// From here the new state is adopted and saved with syncNeeded cleared, before the
		// empty-list check below.
		userState = newState;
		syncNeededTime = 0L;
		saveUserState();

		Set<String> remoteIds = new HashSet<String>();
		for (TocSection tocSection : newState.state.data.tocSections) {
			remoteIds.add(tocSection.remoteid);
		}
		// An empty section list leaves the local sections untouched, even though the state itself
		// has already been replaced.
		if (remoteIds.size() == 0) {
			log.info("refusing to nuke all my sections on a user sync: %s", newState);
			return;
		}
		// While syncing is true, nested commitStateChange calls return false without scheduling a
		// sync; the finally block resets the flag.
		syncing = true;
		FlipboardManager fm = FlipboardManager.instance;
		try {
			// Iterates from the end so removals do not shift indexes still to be visited; library
			// sections are never removed here.
			for (int i = sections.size() - 1; i >= 0; i--) {
				Section section = sections.get(i);
				if (!section.tocSection.isLibrarySection && !remoteIds.contains(section.tocSection.remoteid)
						&& !remoteIds.contains(section.tocSection.remoteid)) {
					deleteSection(section, false, false, null);
				}
			}
			boolean saved = false;
			boolean sectionsChanged = false;
			// Server order maps to positions 1, 2, 3 and so on, leaving 0 for cover stories. A
			// section the server lists second but stored at 5 moves to 2, is saved, and triggers a
			// sort.
			int pos = 1;
			for (TocSection tocSection : newState.state.data.tocSections) {
				Section s = new Section(tocSection);
				// insertSection returns the existing section for a known one, so identity with s
				// marks a new section.
				Section section = insertSection(s, -1, false, false, false, null);
				boolean isNewSection = (section == s);
				saved |= isNewSection;
				if (section.position != pos) {
					section.position = pos;
					saveSection(section);
					sectionsChanged = true;
				}
				// A new section whose remote id is a service id without an account becomes a
				// placeholder. An existing placeholder whose account now exists becomes real,
				// stale and counts as saved.
				if (isNewSection && fm.isServiceId(section.tocSection.remoteid) && !hasAccount(section.tocSection.remoteid)) {
					section.setPlaceHolder(true);
				}
				else if (!isNewSection && section.meta.isPlaceHolder && hasAccount(section.tocSection.remoteid)) {
					section.setPlaceHolder(false);
					section.stale = true;
					saved = true;
				}
				else {
					if (isNewSection) {
						section.stale = true;
					}
				}
				++pos;
			}
			// A reorder sorts and notifies with this user as argument, while new or revived
			// sections alone notify with null. Saved sections then trigger a refresh and a fetch.
			if (sectionsChanged) {
				sortSections();
				notifyObservers(Message.SECTIONS_CHANGED, this);
			}
			else if (saved) {
				notifyObservers(Message.SECTIONS_CHANGED, null);
			}
			if (saved) {
				fm.refreshStaleSections(false);
				FlipboardManager.instance.fetchSections(sections);
			}
			fm.onUserStateChanged(this);
		}
		finally {
			syncing = false;
		}
	}

	final void sortSections() {
		if (sections.size() > 1) {
			// Sorts a copy by ascending position and replaces the list with a new
			// CopyOnWriteArrayList. Arrays.sort on objects is stable, so equal positions keep
			// their current order; zero or one section is left as is.
			Section[] temp = new Section[sections.size()];
			sections.toArray(temp);
			Arrays.sort(temp, new Comparator() {
				@Override
				public final int compare(Object o1, Object o2) {
					return ((Section) o1).position - ((Section) o2).position;
				}
			});
			sections = new CopyOnWriteArrayList<Section>(temp);
		}
	}

	public final void addPendingSection(Section section) {
		pendingSections.add(section);
	}

	public final void clearPendingSections() {
		pendingSections.clear();
	}

	public final Section addSection(Section section, UsageEvent$FollowFrom event) {
		// Ends as the index of the matching section, or sections.size() when none matches.
		int index = 0;
		Section current = null;
		for (Section s : sections) {
			if (s.isSameSection(section)) {
				current  = s;
				break;
			}
			index++;
		}
		// An existing copy is deleted and the new one inserted at its old index. Index 0 still
		// appends, since insertSection only honours positive positions.
		if (current != null) {
			deleteSection(current, false, true, event);
		}
		return insertSection(section, index, true, true, true, event);
	}

	public final Section addSection(Section section, boolean subscribe, boolean postNotification, UsageEvent$FollowFrom event) {
		return insertSection(section, -1, true, subscribe, postNotification, event);
	}

	public final Section addSectionWithOptions(Section section, boolean reorder, boolean subscribe, UsageEvent$FollowFrom event) {
		return insertSection(section, -1, reorder, subscribe, true, event);
	}

	public final Section followSection(final Section section, final UsageEvent$FollowFrom event) {
		// For a Flipboard profile, the follow flag is set before the request returns and reverted
		// on failure. The request is only sent when the profile has a userid, but the flag is set
		// either way.
		if (section != null && section.isFlipboardProfile()) {
			final boolean followed = section.tocSection.isFollowingAuthor;
			if (section.tocSection.userid != null) {
				List<String> ids = Collections.singletonList(section.tocSection.userid);
				FlapClient.get().follow(ids, section.tocSection.service, null, new FollowUsageCallBack(ids, section) {
					@Override
					public final void onFailure(String error) {
						section.tocSection.isFollowingAuthor = followed;
						User.this.notifyObservers(Message.FOLLOWING_CHANGED, section);
					}

					@Override
					public final UsageEvent$FollowFrom getFollowFrom() {
						return event;
					}
				});
			}
			section.tocSection.isFollowingAuthor = true;
			notifyObservers(Message.FOLLOWING_CHANGED, section);
		}

		return addSectionWithOptions(section, true, true, event);
	}

	/**
	 * insert a section at a pos. -1 pos = end of list
	 * @param saveSectionsOrder whether or not to save the section order
	 * @param subscribe whether or not to submit a subscribe usage event
	 * @param postNotification whether or not to notify user observers.
	 */
	private Section insertSection(final Section section, final int pos, boolean saveSectionsOrder, final boolean subscribe, final boolean postNotification, final UsageEvent$FollowFrom event) {
		// return the existing section if it's already in the list
		for (Section s : sections) {
			// A duplicate returns the existing section with nothing written.
			if (s.isSameSection(section)) {
				return s;
			}
		}

		// Placement runs as a state change so the new list is snapshotted for sync. actualPos is 0
		// for cover stories, a positive pos as given, otherwise the end: with 4 sections, pos -1
		// gives 4 and pos 2 gives 2. Library sections go to librarySections but still take
		// actualPos.
		commitStateChange(new StateChanger() {
			@Override
			public final boolean change() {
				// coverstories always on top of section lists
				final int actualPos = section == coverStoriesSection ? 0 :
					pos > 0 ? pos : sections.size();
				if (section.tocSection.isLibrarySection) {
					librarySections.add(section);
				}
				else {
					sections.add(actualPos, section);
				}
				section.position = actualPos;
				return true;
			}
		});

		// Computed before the database write; a section that arrives with items is marked dirty
		// after it is stored.
		final boolean hasItems = section.items != null && section.items.size() > 0;
		manager.databaseOperation("sections", true, new DatabaseHandler() {
			@Override
			public final void run() {
				ContentValues v = new ContentValues();
				v.put("uid", uid);
				v.put("pos", section.position);
				v.put("descriptor", JsonSerializationWrapper.toBytes(section.tocSection));
				v.put("metaData", JsonSerializationWrapper.toBytes(section.meta));
				// The subscribe usage event is submitted only when the row insert returns a
				// non-negative id.
				section.databaseId = insert(v);
				if (section.databaseId < 0) {
					return;
				}
				if (subscribe) {
					UsageEvent followUsage = new UsageEvent(UsageEvent$EventAction.subscribe, UsageEvent$EventCategory.section);
					followUsage.set(UsageEvent$CommonEventData.section_id, section.tocSection.remoteid);
					followUsage.set(UsageEvent$CommonEventData.nav_from, event);
					followUsage.set(UsageEvent$CommonEventData.type, section.tocSection.feedType);
					followUsage.submit();
				}
			}
		});


		ItemCache.saveSection(section);
		section.registerObserver(sectionObserver);
		notifyObservers(Message.SECTION_ADDED, section);
		// saveSectionOrder posts SECTIONS_CHANGED itself when positions change or postNotification
		// is true.
		if (saveSectionsOrder) {
			saveSectionOrder(sections, postNotification);
		}
		else if (postNotification) {
			notifyObservers(Message.SECTIONS_CHANGED, null);
		}
		if (hasItems) {
			section.markDirty(false);
		}
		// Only inserts that notify fetch content, and never for cover stories or a section already
		// loading.
		if (postNotification && !section.inProgress.get() && !section.isCoverStories()) {
			FlipboardManager.instance.fetchSections(Collections.singletonList(section));
		}
		return section;
	}

	public final void addFirstRunSections(ConfigFirstLaunch firstLaunch, int index, UsageEvent$FollowFrom event) {
		List<FirstRunSection> defaultSections;
		// Tablet mode, or a config without topic-picker defaults, uses DefaultSections.
		if (FlipboardApplication.instance.tabletMode || firstLaunch.TopicPickerDefaultSections == null) {
			defaultSections = firstLaunch.DefaultSections;
		} else {
			defaultSections = firstLaunch.TopicPickerDefaultSections;
		}
		int i = 0;
		for (FirstRunSection frs : firstLaunch.SectionsToChooseFrom) {
			// The first index preselected choices are skipped; with index 1 and A and B
			// preselected, only B is added.
			if (frs.preselected) {
				if (index > 0) {
					--index;
				}
				else {
					Section section = new Section(frs, frs.title);
					addSectionWithOptions(section, true, true, event);
					section.stale = true;
				}
			}
			// i counts every choice, preselected or not, so the placeholder service sections
			// follow the second choice and are never added when there are fewer than two.
			i++;
			// after the second section, add the service sections as placeholders
			if (i == 2) {
				for (FirstRunSection defaultSection: defaultSections) {
					if (FlipboardManager.instance.isServiceId(defaultSection.remoteid)) {
						Section section = new Section(defaultSection.remoteid, defaultSection.title, defaultSection.remoteid, null, false);
						section.setPlaceHolder(true);
						addSectionWithOptions(section, true, true, event);
					}
				}
			}
		}
		// Non-service defaults are added last, after all choices.
		for (FirstRunSection frs : defaultSections) {
			if (!FlipboardManager.instance.isServiceId(frs.remoteid)) {
				Section section = new Section(frs, frs.title);
				addSectionWithOptions(section, true, true, event);
				section.stale = true;
			}
		}
	}

	/**
	 * delete all items from every section, and remove the sections from the sections list.
	 */
	public final void clearAllItems() {
		ItemCache.clearAll();
		commitStateChange(new StateChanger() {
			@Override
			public final boolean change() {
				// Runs from the end so removals leave earlier indexes valid. Each removeSection
				// makes its own nested commit on stateLock, which Java's reentrant monitors allow.
				// deleteSection refuses cover stories, so that section remains.
				for (int i = sections.size() - 1; i >= 0; --i) {
					removeSection(sections.get(i));
				}
				return true;
			}
		});
	}

	public final void saveSection(final Section section) {
		manager.databaseTask("sections", new DatabaseHandler() {
			@Override
			public final void run() {
				ContentValues v = new ContentValues();
				v.put("descriptor", JsonSerializationWrapper.toBytes(section.tocSection));
				v.put("tocItem", (section.tocItem == null) ? null : JsonSerializationWrapper.toBytes(section.tocItem));
				v.put("pos", section.position);
				v.put("metaData", JsonSerializationWrapper.toBytes(section.meta));
				// modified is cleared when the values are built, not after the update completes.
				section.meta.modified = false;
				// no longer needed as it's now serialized in TocSection, but need to clear out directly references columns first
				v.put("items", (byte[]) null);
				v.put("sectionId", (byte[]) null);
				v.put("title", (byte[]) null);
				v.put("service", (byte[]) null);
				v.put("image", (byte[]) null);
				v.put("remoteId", (byte[]) null);
				v.put("unreadRemoteId", (byte[]) null);
				v.put("private", (byte[])null);
				v.put("unreadRemoteId", (byte[])null);

				// The row is matched by databaseId.
				update(v, "id = ?", new String[] { String.valueOf(section.databaseId) });
			}
		});
	}

	public final boolean moveSection(int fromIndex, int toIndex, boolean first) {
		// With first set, indexes shift by one to skip cover stories at 0, so 0 to 2 becomes 1 to
		// 3. Index 0 is refused, so cover stories cannot move.
		if (first) {
			if (fromIndex >= 0) {
				fromIndex++;
			}
			if (toIndex >= 0) {
				toIndex++;
			}
		}
		if (fromIndex == 0 || toIndex == 0) {
			return false;
		}
		final int _fromIndex = fromIndex, _toIndex = toIndex;
		// The move and its commit run in a background task, so true is returned before the list
		// changes.
		FlipboardManager.instance.runTask("User:MoveSection", new Runnable() {
			@Override
			public void run() {
				commitStateChange(new StateChanger() {
					@Override
					public final boolean change() {
						Section section = sections.remove(_fromIndex);
						sections.add(_toIndex, section);
						saveSectionOrder(sections, true);
						return true;
					}
				});
			}
		});
		return true;
	}

	public final void saveSectionOrder(final List<Section> sectionList, boolean postNotification) {
		if (sectionList.size() == 0) {
			return;
		}
		final List<Section> changed = new ArrayList<Section>();
		commitStateChange(new StateChanger() {
			@Override
			public final boolean change() {
				// Numbering starts at 0 when the list begins with cover stories, otherwise at 1.
				// Cover 0, B 3, C 1 gives B 1 and C 2, both recorded as changed. With no change,
				// the changer returns false and nothing is committed.
				int pos = sectionList.get(0).isCoverStories() ? 0 : 1;
				for (Section section : sectionList) {
					if (section.position != pos) {
						section.position = pos;
						changed.add(section);
					}
					pos++;
				}
				if (changed.size() > 0) {
					sortSections();
					return true;
				}
				return false;
			}
		});

		// Only changed positions are written, 1000 ms later through runDelayed.
		if (changed.size() > 0) {
			notifyObservers(Message.SECTIONS_CHANGED, null);
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					manager.databaseOperation("sections", true, new DatabaseHandler() {
						@Override
						public final void run() {
							for (Section section : changed) {
								ContentValues v = new ContentValues();
								v.put("pos", section.position);
								update(v, "id = ?", new String[] { String.valueOf(section.databaseId) });
							}
						}
					});
				}
			};

			// write the new order to the database after a delay
			this.manager.runDelayed(1000, runnable);
		}
		else if (postNotification) {
			notifyObservers(Message.SECTIONS_CHANGED, null);
		}
	}

	public final boolean unfollowSection(final Section section, UsageEvent$FollowFrom event) {
		boolean removed = deleteSection(section, true, true, event);

		// For a Flipboard profile, the follow flag is cleared before the unfollow request returns
		// and restored on failure.
		if (section.isFlipboardProfile()) {
			final boolean followed = section.isFollowed();
			List<String> id = Collections.singletonList(section.tocSection.userid);
			FlapClient.get().unfollow(id, "flipboard", null, new FlapCallback() {
				@Override
				public final void onSuccess(final Object response) {
				}

				@Override
				public final void onFailure(String errorMessage) {
					section.tocSection.isFollowingAuthor = followed;
					User.this.notifyObservers(Message.FOLLOWING_CHANGED, section);
				}
			});
			section.tocSection.isFollowingAuthor = false;
			notifyObservers(Message.FOLLOWING_CHANGED, section);
		}
		return removed;
	}

	public final boolean removeSection(Section section) {
		return deleteSection(section, true, true, null);
	}

	public final boolean removeSectionById(String id) {
		Section section = findSection(id);
		if (section != null) {
			return deleteSection(section, true, true, null);
		}
		return false;
	}

	public final void updateMagazine(Magazine magazine) {
		// Replaces the first magazine with the same magazineTarget in place; observers are
		// notified even when none matched.
		for (int i = 0; i < magazines.size(); i++) {
			if (magazines.get(i).magazineTarget.equals(magazine.magazineTarget)) {
				magazines.remove(i);
				magazines.add(i, magazine);
				break;
			}
		}
		notifyObservers(Message.MAGAZINES_CHANGED, null);
	}

	public final void addMagazine(Magazine magazine) {
		// Nothing is added before the list is loaded; new magazines go to the front.
		if (magazines != null) {
			magazines.add(0, magazine);
			notifyObservers(Message.MAGAZINES_CHANGED, null);
		}
	}

	public final Magazine getMagazine(String name) {
		if (magazines != null) {
			for (Magazine magazine : magazines) {
				if (magazine.magazineTarget.equals(name)) {
					return magazine;
				}
			}
		}
		return null;
	}

	/**
	 * Removes a remote section. (must not be cover stories).
	 * @param section The Section.
	 * @param saveOrder if true, the section order is saved; otherwise a sections changed notification is posted.
	 * @param postNotification if true, an unsubscribe usage event is submitted.
	 * @return true if the section was found and removed.
	 */
	private boolean deleteSection(final Section section, boolean saveOrder, final boolean postNotification, final UsageEvent$FollowFrom event) {
		// Cover stories can never be removed.
		if (section == coverStoriesSection) {
			return false;
		}
		final boolean removed = commitStateChange(new StateChanger() {
			@Override
			public final boolean change() {
				// Removal runs inside the state change so the shorter list is snapshotted. A
				// section missing from sections logs a warning and yields false.
				int i = sections.indexOf(section);
				if (i >= 0) {
					sections.remove(i);
					section.unregisterObserver(sectionObserver);
					if (postNotification) {
						new UsageEvent(UsageEvent$EventAction.unsubscribe, UsageEvent$EventCategory.section)
								.set(UsageEvent$CommonEventData.section_id, section.tocSection.remoteid)
								.set(UsageEvent$CommonEventData.partner_id, section.meta.partnerId)
								.set(UsageEvent$CommonEventData.nav_from, event)
								.set(UsageEvent$CommonEventData.type, section.tocSection.feedType)
								.submit();
		            }
					return true;
				}
				log.warning("failed to find section for deleting: %s", section.tocSection.remoteid);
				return false;
			}
		});

		// Only a committed removal deletes the row, drops cached items and records
		// user_has_removed_section. databaseId is reset to 0 before SECTION_REMOVED is sent.
		if (removed) {
			manager.databaseOperation("sections", true, new DatabaseHandler() {
				@Override
				public final void run() {
					delete("id = ?", new String[] { String.valueOf(section.databaseId) });
				}
			});
			ItemCache.removeSection(section);
			if (saveOrder) {
				saveSectionOrder(sections, true);
			}
			else {
				notifyObservers(Message.SECTIONS_CHANGED, null);
			}
			FlipboardManager fm = FlipboardManager.instance;
			fm.prefs.edit().putBoolean("user_has_removed_section", true).apply();
			section.databaseId = 0;
			notifyObservers(Message.SECTION_REMOVED, section);
			return true;
		}
		return false;
	}

	public final void muteAuthor(FeedItem item, Section section) {
		UsageEvent event = UsageV2MigrationHelper.getSocialActionEvent(UsageEvent$EventAction.mute, section, item, null);
		event.submit();

		UserState$MutedAuthor author = new UserState$MutedAuthor();

		author.authorID = item.userid;
		author.authorUsername = item.authorUsername;
		author.authorDisplayName = ItemDisplayUtil.getExcerptSource(item);
		author.serviceName = item.service;

		// The mute is scoped to the section's remote id, or to null when no section is given.
		String sectionID = (section != null) ? section.tocSection.remoteid : null;

		muteAuthors(Collections.singletonList(author), sectionID);
		notifyObservers(Message.MUTED_AUTHORS_CHANGED, null);
	}

	public final void muteAuthors(final List<UserState$MutedAuthor> list, final String sectionID) {
		commitStateChange(new StateChanger() {
			@Override
			public boolean change() {
				// The changer reports the result of userState.muteAuthors, so no sync is committed
				// when nothing changed.
				boolean modified = false;
				if (userState != null) {
					modified = userState.muteAuthors(list, sectionID);
				}
				else {
					Log.main.info("Can't mute user, currentState is null", new Object[0]);
				}
				return modified;
			}
		});

		// Runs after the commit whether or not anything changed.
		clearSectionCallbacks();
	}

	public final void unmuteAuthors(final List<UserState$MutedAuthor> list, final String sectionID) {
		commitStateChange(new StateChanger() {
			@Override
			public boolean change() {
				boolean modified = false;
				if (userState != null) {
					modified = userState.unmuteAuthors(list, sectionID);
				}
				else {
					Log.main.info("Can't unmute user, currentState is null", new Object[0]);
				}
				return modified;
			}
		});

		clearSectionCallbacks();

		notifyObservers(Message.MUTED_AUTHORS_CHANGED, null);
	}

	public final boolean isItemMuted(FeedItem item, String sectionID) {
		// With status updates hidden, any item of type status counts as muted.
		if (!showStatusUpdates && item.type.equals("status")) {
			return true;
		}
		if (userState != null) {
			// The item, its primary item and its original are each checked for a muted author and
			// a hidden source URL; the first hit returns true.
			FeedItem[] itemsToCheck = new FeedItem[]{item, item.getPrimaryItem(), item.getOriginal()};
			for (FeedItem authorItemToCheck : itemsToCheck) {
				UserState$MutedAuthor author = new UserState$MutedAuthor();
				author.authorID = authorItemToCheck.userid;
				author.authorUsername = authorItemToCheck.authorUsername;
				author.authorDisplayName = authorItemToCheck.authorDisplayName;
				author.serviceName = authorItemToCheck.service;
				if (userState.isAuthorMuted(author, sectionID)) {
					return true;
				}
				String sourceURL = authorItemToCheck.sourceURL;
				if (sourceURL != null && userState.isHiddenURL(sourceURL)) {
					return true;
				}
			}
		}
		return false;
	}

	public final void hideItem(final FeedItem item) {
		final String sourceURL = item.sourceURL;
		if (sourceURL != null) {
			commitStateChange(new StateChanger() {
				@Override
				public boolean change() {
					boolean modified = false;
					if (userState != null) {
						// ItemHidden is posted on the bus only when the URL was newly added, from
						// inside the state change while stateLock is held.
						modified = userState.addHiddenURL(sourceURL);
					}
					if (modified) {
						bus.post(new SectionFragment$ItemHidden(item, R.string.item_hidden));
					}
					return modified;
				}
			});
		}

	}

	public final UserState copyUserState() {
		return new UserState(userState);
	}

	public final String getCurrentServiceName() {
		if (userState == null) {
			return null;
		}
		// Returns the first service in configServices order that has an account, or null when
		// there is no state.
		for (ConfigService service : manager.configServices) {
			Account account = getAccount(service.id);
			if (account != null) {
				return account.getService();
			}
		}
		return null;
	}

	public interface StateChanger {
		abstract boolean change();
	}

	public final String getSubscriptionStatus(String serviceName) {
		String status = null;
		ConfigService configService = FlipboardManager.instance.getConfigService(serviceName);
		// Null unless the service comes from the server and is a subscription service. Otherwise,
		// no account or no subscription gives needsSubscription, a subscription without
		// entitlement gives needsUpgrade, and an entitled one gives subscribed.
		if (configService.fromServer && configService.isSubscriptionService) {
			Account account = getAccount(configService.id);
			if (account == null) {
				status = "needsSubscription";
			}
			else {
				status = account.hasSubscription() ? (account.isEntitled() ? "subscribed"
						: "needsUpgrade"): "needsSubscription";
			}
		}
		return status;
	}

	public final String getEntitlementStatus(String serviceName) {
		Account account = getAccount(serviceName);
		if (account == null) {
			return "unauthenticated";
		}
		// Entitlement wins over subscription; an account with neither is just authenticated.
		return account.isEntitled() ? "entitled" : (account.hasSubscription()?"subscribed":"authenticated");
	}

	public final String getSubscriptionLevel(String serviceName) {
		Account account = getAccount(serviceName);
		return account != null ? account.userService.subscriptionLevel : null;
	}

	public final boolean isFirstLaunch() {
		return !hasUid() && !hasSections();
	}

	public final void clearSectionItems() {
		List<FeedItem> emptyItemList = new ArrayList<FeedItem>(0);
		for (Section section : sections) {
			section.setTocItem(null);
			section.setItems(emptyItemList);
			ItemCache.removeSection(section);
		}
	}

	public final void loadMissingSectionItems() {
		for (Section section : sections) {
			// Each call fetches only the first section without a tocItem.
			if (section.tocItem == null) {
				section.fetchNew(true, null, null);
				return;
			}
		}
	}

	public final List<Magazine> getMagazines() {
		// While unloaded, a logged-in user gets an empty list and a fetch starts; a user not
		// logged in gets null.
		if (magazines == null && isLoggedIn()) {
			fetchMagazines();
			return Collections.emptyList();
		}
		return magazines;
	}

	public final List<Magazine> getAllMagazines() {
		List<Magazine> allMagazines = new ArrayList<Magazine>();
		if (magazines != null) {
			allMagazines.addAll(magazines);
		}
		if (contributorMagazines != null) {
			allMagazines.addAll(contributorMagazines);
		}
		return allMagazines;
	}

	public final Magazine findMagazine(String magazineTargetUrl) {
		// Returns null while unloaded; the fetch started here fills magazines later.
		if (magazines == null) {
			fetchMagazines();
			return null;
		} else {
			for (Magazine magazine : magazines) {
				if (magazine.magazineTarget.equals(magazineTargetUrl)) {
					return magazine;
				}
			}
		}
		return null;
	}

	public final void setMagazines(List<Magazine> magazines) {
		if (magazines != null) {
			this.magazines = magazines;
		}
	}

	public final void fetchMagazines() {
		// compareAndSet(0, 2) starts both requests only when none are outstanding, so overlapping
		// calls send nothing. Each callback decrements the counter, and MAGAZINES_CHANGED is sent
		// only when the second success brings it to 0. One failure therefore suppresses the
		// notification, while still letting later calls retry.
		if (isLoggedIn() && pendingMagazineRequests.compareAndSet(0, 2)) {
			FlapClient.get().getUserMagazines(FlipboardManager.instance.user.uid, new retrofit.Callback<MagazineListResult>() {
				@Override
				public void success(MagazineListResult result, Response response) {
					magazines = result.magazines;
					if (magazines == null) {
						// A mutable list, unlike the contributor fallback, since addMagazine
						// inserts into it.
						magazines = new ArrayList<Magazine>();
					}
					saveMagazines(magazines, false);
					if (pendingMagazineRequests.decrementAndGet() == 0) {
						notifyObservers(Message.MAGAZINES_CHANGED, magazines);
					}
				}

				@Override
				public void failure(RetrofitError error) {
					pendingMagazineRequests.decrementAndGet();
				}
			});
			FlapClient.get().getContributorMagazines(FlipboardManager.instance.user.uid, new retrofit.Callback<MagazineListResult>() {
				@Override
				public void success(MagazineListResult result, Response response) {
					contributorMagazines = result.magazines;
					if (contributorMagazines == null) {
						contributorMagazines = Collections.emptyList();
					}
					saveMagazines(contributorMagazines, true);
					if (pendingMagazineRequests.decrementAndGet() == 0) {
						notifyObservers(Message.MAGAZINES_CHANGED, magazines);
					}
				}

				@Override
				public void failure(RetrofitError error) {
					pendingMagazineRequests.decrementAndGet();
				}
			});
		}
	}

	public final void saveMagazines(final List<Magazine> magazines, final boolean contributor) {
		FlipboardManager.instance.databaseTask("magazines", new DatabaseHandler() {
			@Override
			protected final void run() {
				if (tableExists("magazines")) {
					// Replaces all rows of this uid that have the same contributor flag, then
					// inserts the list in order.
					deleteRows("uid = ? AND contributor = ?", new String[] {uid, contributor ? "1" : "0"});
					for (int i = 0; i < magazines.size(); i++) {
						Magazine magazine = magazines.get(i);
						ContentValues v = new ContentValues();
						v.put("uid", uid);
						v.put("contributor", contributor);
						v.put("descriptor", JsonSerializationWrapper.toBytes(magazine));
						insert(v);
					}
				}
				else {
					log.warning("Unable to save magazines because table doesn't exist");
				}
			}
		});
	}

	public final FLObject getPushNotificationSettings() {
		return userState == null ? null : userState.getPushNotificationSettings();
	}

	public final void setPushNotificationSettings(final FLObject settings) {
		commitStateChange(new StateChanger() {
			@Override
			public final boolean change() {
				// Without a state nothing changes and no sync is committed.
				if (userState == null) {
					return false;
				}
				userState.setPushNotificationSettings(settings);
				return true;
			}
		});
	}

	public final boolean isLoggedIn() {
		// Unlike hasUid, a null uid counts as logged out here.
		return uid != null && !uid.equals("0");
	}

	public static boolean isNotInLaunchActivity() {
		return !LaunchActivity.isRunning();
	}

	public final void logSections() {
	}

	@Override
	public String toString() {
		return Format.format("User[uid=%s: %d sections, %d accounts]", uid, sections.size(), accounts.size());
	}

	public final String getAccountServiceNames() {
		// Service names joined by ", " in map iteration order; the result is an empty string
		// without accounts.
		if (accounts == null || accounts.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Map<String, Account> accountMap = accounts;
		for (Iterator<Account> it = accountMap.values().iterator(); it.hasNext();) {
			sb.append(it.next().getService());
			if (it.hasNext()) {
				sb.append(", ");
			}
		}
		return sb.toString();
	}

	public final List<String> getShareServices() {
		if (userState != null) {
			return userState.getSelectedShareServices();
		}
		return null;
	}

	/** returns true if a section has ever been removed. */
	public static boolean hasRemovedSection() {
		FlipboardManager fm = FlipboardManager.instance;
		return fm.prefs.getBoolean("user_has_removed_section", false);
	}

	/** The user has a Flipboard account. */
	public final boolean isSignedIn() {
		return !isMissingFlipboardAccount();
	}

	/** The user has no Flipboard account yet. */
	public final boolean isAnonymous() {
		return isMissingFlipboardAccount();
	}

	/** The user is past first run: it has a uid or follows sections besides cover stories. */
	public final boolean isInitialized() {
		return !isFirstLaunch();
	}

	/** True when the user follows a section besides cover stories. */
	public final boolean hasSections() {
		for (Section section : sections) {
			if (!section.isCoverStories()) {
				return true;
			}
		}
		return false;
	}

	/** A signed-in user may leave the topic picker with fewer topics than the minimum. */
	public final boolean isTopicMinimumWaived() {
		return isSignedIn();
	}

	/** True when the last sync with the server succeeded. */
	public final boolean isSynced() {
		return syncState == Message.SYNC_SUCCEEDED;
	}

	/**
	 * The user's state; a user the server holds no state for yet (one whose first sections are
	 * still on their way to it) reads an empty one, as copyUserState gives.
	 */
	public final UserState getUserState() {
		return userState != null ? userState : new UserState(userState);
	}

	/** Fetches the user's info and magazines again, e.g. after the user became a contributor. */
	public final void refresh() {
		fetchUserInfo(null);
		fetchMagazines();
	}

	/** True when the user's content was refreshed within the given number of milliseconds. */
	public final boolean wasActiveWithin(long millis) {
		return System.currentTimeMillis() - lastRefresh < millis;
	}

	/** Content refreshes by itself (e.g. in the widget) only once the user is past first run. */
	public final boolean isAutoRefreshEnabled() {
		return !isFirstLaunch();
	}

	/** Drops every followed section and its items, and the loaded magazines. */
	public final void reset() {
		// clearAllItems keeps cover stories. Magazines are set to null so the next getMagazines
		// fetches them again.
		clearAllItems();
		clearPendingSections();
		magazines = null;
		contributorMagazines = null;
		notifyObservers(Message.SECTIONS_CHANGED, null);
	}

	/** Saves the section and tells the observers the section list changed. */
	public final void updateSection(Section section) {
		// Only a section with a stored row is saved; observers are notified either way.
		if (section.isSaved()) {
			saveSection(section);
		}
		notifyObservers(Message.SECTIONS_CHANGED, null);
	}

	/** Whether the current user may write a post: only with a Flipboard account. */
	public static boolean canCompose() {
		User user = FlipboardManager.instance.user;
		return user != null && user.isSignedIn();
	}

	/** True until the first launch has been completed on this install. */
	public static boolean isFreshInstall() {
		return FlipboardManager.instance.sharedPreferences.getBoolean("do_first_launch", true);
	}

	/**
	 * Registered on every loaded or inserted section. Only a RELOGIN message acts, starting a
	 * ReloginTask with the message argument as the service name.
	 */
	static class SectionObserver implements Observer<Section, Section.Message, Object> {
		final User user;

		SectionObserver(User user) {
			this.user = user;
		}

		@Override
		public void notify(Section section, Section.Message message, Object arg) {
			switch (message) {
			case RELOGIN:
				new ReloginTask(this, section, arg).execute();
				break;
			}
		}
	}
}
