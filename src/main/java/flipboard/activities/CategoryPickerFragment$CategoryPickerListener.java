/*
 * Callback that receives the set of picked topics together with the done button that was tapped.
 */
package flipboard.activities;

import android.view.View;

import flipboard.model.FirstRunSection;

import java.util.Set;

/**
 * Takes the topics picked when the done button is tapped, in place of the picker following them
 * itself.
 */
interface CategoryPickerFragment$CategoryPickerListener {
    void onTopicsSelected(Set<FirstRunSection> topics, View doneButton);
}
