/*
 * Load and error callbacks, where the result is passed as a plain Object.
 */
package flipboard.service;

/**
 * Receives the SectionListResult of a section list request, or the failure message.
 */
public interface Flap$SectionListObserver {
    void onSectionListLoaded(Object result);

    void onSectionListError(String message);
}
