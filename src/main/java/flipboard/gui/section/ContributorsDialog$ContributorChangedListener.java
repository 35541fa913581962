/*
 * Told with the section after a contributor removal has succeeded.
 */
package flipboard.gui.section;

import flipboard.service.Section;

/**
 * Told when a contributor was removed from the section's magazine.
 */
public interface ContributorsDialog$ContributorChangedListener {
    void onContributorChanged(Section section);
}
