/*
 * Listener that the pager adapter gives each topic picker, forwarding the picked topics to the
 * activity.
 */
package flipboard.activities;

import android.view.View;

import flipboard.model.FirstRunSection;

import java.util.Set;

/**
 * The topics picked on the phone become the first run's selection, and the first run is done.
 */
class FirstRunActivity$PhoneFirstRunPagerAdapter$1 implements CategoryPickerFragment$CategoryPickerListener {
    final FirstRunActivity$PhoneFirstRunPagerAdapter adapter;

    FirstRunActivity$PhoneFirstRunPagerAdapter$1(FirstRunActivity$PhoneFirstRunPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onTopicsSelected(Set<FirstRunSection> topics, View doneButton) {
        // The selection is stored first, so it is in place when doneSelecting runs. The picker's
        // done button is passed along to that step.
        adapter.activity.selectedSections = topics;
        adapter.activity.doneSelecting(doneButton);
    }
}
