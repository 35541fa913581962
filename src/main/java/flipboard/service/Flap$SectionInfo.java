/*
 * Holds a section with its id, a Bundle and an update observer; enabled captures
 * section.hasItems() at construction and does not follow later changes.
 */
package flipboard.service;

import android.os.Bundle;

class Flap$SectionInfo {
    final Bundle bundle;
    final boolean enabled;
    long lastUpdated;
    final Flap$UpdateObserver observer;
    final Section section;
    final String sectionId;

    Flap$SectionInfo(Section section, String sectionId, Bundle bundle, Flap$UpdateObserver flapUpdateObserver) {
        this.section = section;
        this.sectionId = sectionId;
        this.observer = flapUpdateObserver;
        this.bundle = bundle;
        this.enabled = section.hasItems();
    }

    @Override
    public String toString() {
        // Returns the tocSection remote id, not sectionId.
        return this.section.tocSection.remoteid;
    }
}
