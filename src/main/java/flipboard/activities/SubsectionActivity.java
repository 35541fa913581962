package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * The subsections of a section (EXTRA_SECTION_ID of EXTRA_SERVICE): the items of its sidebar.
 * Picking one closes the screen with RESULT_OK and the picked section's id as "sid".
 */
public class SubsectionActivity extends FlipboardActivity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_SERVICE = "extra_service";
    public static final String EXTRA_SECTION_ID = "extra_section_id";

    final List<FeedItem> subsections = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Section section = manager.user.findSection(getIntent().getStringExtra(EXTRA_SECTION_ID));
        List<String> titles = new ArrayList<>();
        if (section != null && section.meta.sidebarGroups != null) {
            for (SidebarGroup group : section.meta.sidebarGroups) {
                if (isSidebar(group)) {
                    for (FeedItem item : group.items) {
                        if (item.remoteid != null) {
                            subsections.add(item);
                            titles.add(item.getTitle());
                        }
                    }
                }
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
        setContentViewWithActionBar(list, section != null ? section.getDisplayTitle() : getTitle());
    }

    private static boolean isSidebar(SidebarGroup group) {
        if (group.items == null || group.items.isEmpty() || group.renderHints == null) {
            return false;
        }
        for (SidebarGroup$RenderHints hints : group.renderHints) {
            if (hints != null && "sidebar".equals(hints.type)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FeedItem item = subsections.get(position);
        setResult(RESULT_OK, new Intent().putExtra("sid", item.remoteid));
        finish();
    }
}
