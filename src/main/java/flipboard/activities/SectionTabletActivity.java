package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragment$FLipHintType;
import flipboard.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one section (the "sid" extra) in a SectionFragment. Asked to with
 * "should_finish_other_section_activites", it closes the other open sections so that only the
 * new one stays.
 */
public class SectionTabletActivity extends FeedActivity {
    private static final List<SectionTabletActivity> openActivities = new ArrayList<>();

    SectionFragment sectionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        Intent intent = getIntent();
        if (intent.getBooleanExtra("should_finish_other_section_activites", false)) {
            for (SectionTabletActivity other : new ArrayList<>(openActivities)) {
                other.finish();
            }
        }
        openActivities.add(this);
        if (savedInstanceState != null) {
            sectionFragment = (SectionFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            showSection(intent.getStringExtra("sid"), intent.getLongExtra("extra_intent_start_time", System.currentTimeMillis()));
        }
    }

    private void showSection(String sectionId, long startTime) {
        Intent intent = getIntent();
        sectionFragment = SectionFragment.newInstance(sectionId, true,
                intent.getBooleanExtra("extra_launched_from_samsung", false),
                intent.getBooleanExtra("launched_by_sstream", false),
                SectionFragment$FLipHintType.none, startTime,
                intent.getBundleExtra("extra_content_discovery_from_source"));
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, sectionFragment).commit();
    }

    /**
     * Builds the section's screen again from the start, e.g. when its pages got out of step.
     */
    public void restartSection(String sectionId, String reason) {
        log.info("restarting section %s: %s", sectionId, reason);
        if (isFinishing()) {
            return;
        }
        section = manager.user.findSection(sectionId);
        showSection(sectionId, System.currentTimeMillis());
    }

    /**
     * Search opens over the section, in the content guide.
     */
    public void openSearch() {
        ContentDrawerActivity.openContentDrawerForSearch(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return (sectionFragment != null && sectionFragment.handleOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The section starts its detail views through this activity; their result is its own.
        if (requestCode == 20034 && sectionFragment != null) {
            sectionFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public List<FeedItem> getCurrentItems() {
        return sectionFragment != null ? sectionFragment.getCurrentPageItems() : super.getCurrentItems();
    }

    @Override
    public String getItemType() {
        return "section";
    }

    @Override
    protected void onDestroy() {
        openActivities.remove(this);
        super.onDestroy();
    }
}
