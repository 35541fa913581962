/*
 * Puts a list of sections into the signed-in user and can fetch their items in one request. Each
 * section is then watched until it stops being in progress. Per-section observers record failures
 * and count down a shared pending set, and the last section to finish triggers one main-thread
 * callback on the observer. The first-run entry point orders the picks by the config. The sign-in
 * entry point takes the config's defaults.
 */
package flipboard.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import flipboard.activities.FlipboardActivity;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.FirstRunSection;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.usage.UsageEvent$FollowFrom;

/**
 * Builds the user's first table of contents: the sections are added to the user (and so to the
 * state sent to the server) and their first items are fetched from the server in one update
 * request. The observer is told once every section has been fetched.
 */
public class TOCBuilder {
    public static final Log log = Log.getLog("tocbuilder");

    /**
     * First run: the sections picked by the user, in the order the first launch config offers
     * them.
     */
    public static void buildFirstRunTOC(FlipboardActivity activity, ConfigFirstLaunch config, Collection<FirstRunSection> selected, TOCBuilder$TOCBuilderObserver observer) {
        // Config order first: with offered A, B, C and picks {C, X, A}, the loop yields A, C, then
        // the next loop appends X.
        List<FirstRunSection> ordered = new ArrayList<>(selected.size());
        if (config != null && config.SectionsToChooseFrom != null) {
            for (FirstRunSection frs : config.SectionsToChooseFrom) {
                if (selected.contains(frs)) {
                    ordered.add(frs);
                }
            }
        }
        // Picks the config does not offer are kept, after the offered ones and in the iteration
        // order of selected.
        for (FirstRunSection frs : selected) {
            if (!ordered.contains(frs)) {
                ordered.add(frs);
            }
        }
        List<Section> sections = new ArrayList<>(ordered.size());
        for (FirstRunSection frs : ordered) {
            sections.add(new Section(frs, frs.title));
        }
        log.info("building first run TOC of %d sections", sections.size());
        addSections(activity, sections, observer, true);
    }

    /**
     * A user signing in without a table of contents gets the default sections of the first
     * launch config.
     */
    public static void buildTOC(FlipboardActivity activity, ConfigFirstLaunch config, TOCBuilder$TOCBuilderObserver observer) {
        User user = FlipboardManager.instance.user;
        // Adds the config's default sections to the user first; the ones to fetch are then read
        // back from user.sections.
        user.addFirstRunSections(config, 0, UsageEvent$FollowFrom.first_launch);
        List<Section> sections = new ArrayList<>();
        for (Section section : user.sections) {
            // Cover stories and placeholder sections are left out of the list handed on.
            if (!section.isCoverStories() && !section.meta.isPlaceHolder) {
                sections.add(section);
            }
        }
        log.info("building TOC of %d default sections", sections.size());
        addSections(activity, sections, observer, true);
    }

    /**
     * Adds the sections to the user's table of contents (a section already there is kept as it
     * is). With fetchItems their items are fetched from the server in one update request. The
     * observer, when given, is told once none of the sections is being fetched any more: with
     * onComplete when at least one was fetched or none was, with onError when every fetch failed.
     */
    public static void addSections(FlipboardActivity activity, List<Section> sections, final TOCBuilder$TOCBuilderObserver observer, boolean fetchItems) {
        final FlipboardManager manager = FlipboardManager.instance;
        User user = manager.user;
        final List<Section> added = new ArrayList<>(sections.size());
        for (int i = 0; i < sections.size(); i++) {
            // Keeps what addSectionWithOptions returns, not the passed section, so later observers
            // and fetches use the user's own instances. The third argument is true only for the
            // last section.
            added.add(user.addSectionWithOptions(sections.get(i), true, i == sections.size() - 1, UsageEvent$FollowFrom.first_launch));
        }
        // Without an observer nothing is tracked; the fetch, if asked for, runs and no callback
        // follows.
        if (observer == null) {
            if (fetchItems) {
                manager.fetchSections(added);
            }
            return;
        }

        // Synchronized sets because section messages may arrive on threads other than the
        // caller's.
        final Set<Section> pending = Collections.synchronizedSet(new HashSet<Section>(added));
        final Set<Section> failed = Collections.synchronizedSet(new HashSet<Section>());
        // EXCEPTION marks a section failed but keeps it pending; only an IN_PROGRESS message with
        // FALSE ends its wait.
        final Observer<Section, Section.Message, Object> sectionObserver = new Observer<Section, Section.Message, Object>() {
            @Override
            public void notify(Section section, Section.Message message, Object arg) {
                if (message == Section.Message.EXCEPTION) {
                    failed.add(section);
                } else if (message == Section.Message.IN_PROGRESS && Boolean.FALSE.equals(arg)) {
                    section.removeObserver(this);
                    // remove returns true only once per section, so a repeated end message cannot
                    // trigger a second check.
                    if (pending.remove(section)) {
                        finishIfDone(manager, pending, failed, added.size(), observer);
                    }
                }
            }
        };
        // Observers go on before the fetch starts, so an end message sent during fetchSections is
        // not missed.
        for (Section section : added) {
            section.addObserver(sectionObserver);
        }
        if (fetchItems) {
            manager.fetchSections(added);
        }
        // Sections that are not being fetched (placeholders, or nothing was sent) are done now.
        for (Section section : added) {
            // A section already finished by a notification has been removed, so this remove then
            // simply does nothing.
            if (!section.inProgress.get()) {
                section.removeObserver(sectionObserver);
                pending.remove(section);
            }
        }
        // Covers the case where no section was left in progress. With an empty list, pending is
        // empty and count is 0, so onComplete is posted.
        finishIfDone(manager, pending, failed, added.size(), observer);
    }

    private static void finishIfDone(FlipboardManager manager, Set<Section> pending, Set<Section> failed, int count, final TOCBuilder$TOCBuilderObserver observer) {
        final boolean allFailed;
        // Locking on the observer makes the check and the setting of finished one step, so
        // concurrent callers post at most one callback. finished being set also stops a second
        // post.
        synchronized (observer) {
            if (!pending.isEmpty() || observer.finished) {
                return;
            }
            observer.finished = true;
            // For example, with 3 sections and 3 failed, onError is posted; with 2 failed,
            // onComplete is.
            allFailed = count > 0 && failed.size() == count;
        }
        log.info("TOC built, %d of %d sections failed", failed.size(), count);
        // The callback dismisses dialogs and starts activities, so it runs on the main thread.
        manager.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (allFailed) {
                    observer.onError();
                } else {
                    observer.onComplete();
                }
            }
        });
    }
}
