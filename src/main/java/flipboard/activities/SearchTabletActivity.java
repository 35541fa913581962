package flipboard.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLSearchView;
import flipboard.gui.actionbar.FLActionBar;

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
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FLActionBar actionBar = new FLActionBar(this);
        actionBar.configure(true, true);
        root.addView(actionBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.action_bar_height)));
        searchView = new FLSearchView(this);
        root.addView(searchView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        setTitle(R.string.search_hint);
        setSupportActionBar(actionBar);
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
