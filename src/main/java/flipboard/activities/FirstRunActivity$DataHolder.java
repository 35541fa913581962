/*
 * Plain holder of three references that the first run carries from one activity instance to the
 * next.
 */
package flipboard.activities;

import flipboard.model.ConfigFirstLaunch;
import flipboard.model.FirstRunSection;
import flipboard.util.TOCBuilder$TOCBuilderObserver;

import java.util.Set;

/**
 * What the first run keeps across a configuration change: the selection, the first launch config
 * and the TOC observer. The old activity itself is not kept.
 */
class FirstRunActivity$DataHolder {
    final Set<FirstRunSection> selectedSections;
    final ConfigFirstLaunch firstLaunchConfig;
    final TOCBuilder$TOCBuilderObserver tocObserver;

    /**
     * The set itself is kept, not a copy, so later changes its owner makes to it show through
     * here.
     */
    FirstRunActivity$DataHolder(FirstRunActivity activity, Set<FirstRunSection> selectedSections, ConfigFirstLaunch firstLaunchConfig, TOCBuilder$TOCBuilderObserver tocObserver) {
        this.selectedSections = selectedSections;
        this.firstLaunchConfig = firstLaunchConfig;
        this.tocObserver = tocObserver;
    }
}
