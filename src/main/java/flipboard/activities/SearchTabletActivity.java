package flipboard.activities;

import android.os.Bundle;

import flipboard.app.R;
import flipboard.gui.FLSearchView;

/**
 * Search in a screen of its own, opened from a section ("extra_origin_section_id"); tapping a
 * result opens it.
 */
public class SearchTabletActivity extends FlipboardActivity {
    String originSectionId;
    FLSearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        originSectionId = getIntent().getStringExtra("extra_origin_section_id");
        searchView = new FLSearchView(this);
        setContentViewWithActionBar(searchView, getText(R.string.search_hint));
        searchView.findViewById(R.id.search_view_fullscreen_search_edit_text).requestFocus();
    }

    @Override
    protected String getCurrentSectionId() {
        return originSectionId;
    }

    @Override
    public String getUsageScreenName() {
        return "search";
    }
}
