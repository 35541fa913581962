/*
 * Fragment that shows a magazine's items in a dynamic grid. newInstance stores the section id and
 * navigation source in the fragment arguments, and onCreate reads them back and resolves the
 * section from the current user, creating and registering a new Section when the user has none
 * with that id. onCreateView depends on that section: it builds the grid view, wraps it in a
 * MagazineGridComponent tagged with the navigation source, and fills it with the items of the
 * section's first sidebar group. If there is no such group, or it has no items, the grid is
 * returned empty.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.app.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.section.scrolling.component.MagazineGridComponent;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

import java.util.List;

/**
 * Displays the grid of thumbnails for the magazine
 */
public class MagazineGridFragment extends FlipboardFragment {
    private Section section;
    private String navFrom;

    /**
     * Values go into arguments rather than fields because arguments survive the fragment being
     * recreated, and onCreate reads them from there.
     */
    public static MagazineGridFragment newInstance(String sectionId, String navFrom) {
        MagazineGridFragment f = new MagazineGridFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_section_id", sectionId);
        bundle.putString("extra_nav_from", navFrom);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            navFrom = getArguments().getString("extra_nav_from");
            String sectionId = getArguments().getString("extra_section_id");
            User user = FlipboardManager.instance.user;
            Section s = user.findSection(sectionId);
            // For an unknown id, a new Section is created and added to the user, so later lookups
            // by this id find it.
            if (s == null) {
                s = new Section(sectionId, null, null, null, false);
                user.addSection(s, null);
            }
            section = s;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FLDynamicGridView gridView = new FLDynamicGridView(getActivity());
        gridView.setId(R.id.grid_view);
        MagazineGridComponent magazineGridComponent = new MagazineGridComponent((FlipboardActivity) getActivity(), gridView);
        magazineGridComponent.sourceName = navFrom;

        // Only the first sidebar group is shown; any later groups are ignored.
        List<SidebarGroup> groups = section.meta.sidebarGroups;
        if (groups != null && !groups.isEmpty()) {
            SidebarGroup group = groups.get(0);
            if (group != null && group.items != null && !group.items.isEmpty()) {
                List<FeedItem> items = group.items;
                // Feed item mode is turned on only when there are items to show.
                magazineGridComponent.feedItemMode = true;
                magazineGridComponent.gridView.setItems(items);
            }
        }

        return gridView;
    }
}
