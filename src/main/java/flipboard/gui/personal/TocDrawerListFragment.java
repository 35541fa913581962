/*
 * Shows the current user's sections as a list in a drawer, narrowed by a Filter read from the
 * fragment arguments. ALL drops cover stories, PEOPLE keeps profile sections and TOPICS keeps
 * topic sections, and the last two are sorted by title. newInstance must be used so that onCreate
 * finds the filter. onCreateView then builds the adapter from the user's sections, and notify
 * refills it whenever the user reports SECTIONS_CHANGED until the view is destroyed. PEOPLE and
 * TOPICS lists also get a header and an empty-state view, and tapping a row opens its section.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.activities.GenericFragmentActivity;
import flipboard.app.R;
import flipboard.gui.EditableListView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.GenericEducationView;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$SectionNavFrom;
import flipboard.util.ActivityUtil;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list fragment showing the user's sections, filtered by {@link Filter}
 */
public class TocDrawerListFragment extends FlipboardFragment implements AdapterView.OnItemClickListener, Observer {

    /**
     * Null between onDestroyView and the next onCreateView, which notify relies on to skip
     * updates.
     */
    TocDrawerListFragment.SectionAdapter sectionAdapter;
    private EditableListView listView;
    TocDrawerListFragment.Filter filter;

    @Override
    public void notify(Object object, Object message, Object arg) {
        // Only section-list changes matter here; the cast assumes every message sent by the user
        // is a User.Message.
        if ((User.Message) message == User.Message.SECTIONS_CHANGED) {
            // The adapter is refilled on the UI thread, and the null check skips the refill once
            // onDestroyView has dropped the adapter.
            FlipboardManager.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (sectionAdapter != null) {
                        sectionAdapter.setSections(FlipboardManager.instance.user.sections);
                    }
                }
            });
        }
    }

    public enum Filter {
        ALL,
        PEOPLE,
        TOPICS
    }

    /**
     * Registers for user messages only when a logged-in user exists at construction, while
     * onDestroy removes the observer without that check.
     */
    public TocDrawerListFragment() {
        User user = FlipboardManager.instance.user;
        if (user != null && user.isLoggedIn()) {
            user.registerObserver(this);
        }
    }

    /**
     * The filter is stored as its enum name in the arguments bundle, so a fragment recreated by
     * the platform gets the same filter back; onCreate turns the name back into a Filter with
     * valueOf.
     */
    public static TocDrawerListFragment newInstance(Filter filter) {
        Bundle args = new Bundle();
        args.putString("filter", filter.name());
        TocDrawerListFragment fragment = new TocDrawerListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // valueOf throws if the "filter" argument is absent or is not a Filter name, so the
        // fragment must be created through newInstance.
        filter = Filter.valueOf(getArguments().getString("filter"));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();

        // The inflated list is the whole view for ALL, and for the other two filters it becomes
        // the inner child of a frame.
        listView = (EditableListView) View.inflate(context, R.layout.editable_list, null);
        sectionAdapter = new TocDrawerListFragment.SectionAdapter();
        // Takes the user's sections as they are now; later changes arrive through notify.
        sectionAdapter.setSections(FlipboardManager.instance.user.sections);

        // Only the narrowed lists get a header row, whose title starts another screen through
        // GenericFragmentActivity.
        if (filter == Filter.TOPICS || filter == Filter.PEOPLE) {
            View header = View.inflate(context, R.layout.content_guide_list_item, null);
            FLTextView textView = (FLTextView) header.findViewById(R.id.title);
            if (filter == Filter.TOPICS) {
                textView.setText(R.string.content_guide_menu_topics);
            } else if (filter == Filter.PEOPLE) {
                textView.setText(R.string.content_guide_menu_users);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // TOPICS and PEOPLE start the same activity with different screen codes, and
                    // the PEOPLE intent also carries the user's uid.
                    if (filter == Filter.TOPICS) {
                        ((FlipboardActivity) getActivity()).startActivity(GenericFragmentActivity.createIntent((FlipboardActivity) getActivity(), null, 11));
                    } else {
                        ((FlipboardActivity) getActivity()).startActivity(GenericFragmentActivity.createIntent((FlipboardActivity) getActivity(), null, 5).putExtra("uid", FlipboardManager.instance.user.uid));
                    }
                }
            });
            listView.setDivider(null);
            // The header is added before setAdapter, which older ListView versions require. It
            // also shifts row positions by one, which onItemClick handles through
            // getItemAtPosition.
            listView.addHeaderView(header);
        }

        listView.setAdapter(sectionAdapter);
        listView.setOnItemClickListener(this);
        if (filter == Filter.TOPICS) {
            // Only TOPICS rows draw the sidebar selector over their content.
            listView.setSelector(R.drawable.sidebar_list_selector);
            listView.setDrawSelectorOnTop(true);
        }
        ViewGroup top;
        // The empty view and the list share a FrameLayout, and setEmptyView lets the list switch
        // between them, so the education view shows only when the filtered adapter has no rows.
        if (filter == Filter.TOPICS || filter == Filter.PEOPLE) {
            top = new FrameLayout(context);
            GenericEducationView<Filter> emptyStateView = new TocSubEmptyStateView(getActivity());
            emptyStateView.setModel(filter);
            listView.setEmptyView(emptyStateView);
            top.addView(emptyStateView);
            top.addView(listView);
        } else {
            // ALL has no empty view, so the list itself is returned as the root.
            top = listView;
        }
        return top;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // With the adapter dropped, notify skips updates while no view exists; onCreateView builds
        // a new adapter.
        sectionAdapter = null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Removes the observer even if the constructor never registered it.
        FlipboardManager.instance.user.removeObserver(this);
    }

    /**
     * the adapter holding the user's sections that match the filter
     */
    private class SectionAdapter extends BaseAdapter {
        /**
         * Starts empty so that getCount is valid before the first setSections.
         */
        List<Section> sections = Collections.emptyList();

        @Override
        public Object getItem(int position) {
            return getSection(position);
        }

        /**
         * Builds a fresh filtered list instead of editing the current one, then swaps it in and
         * tells the list view to redraw.
         */
        public final void setSections(List<Section> list) {
            List<Section> sections = new ArrayList<Section>();
            switch (filter) {
                case ALL:
                    for (Section section : list) {
                        if (!section.isCoverStories()) {
                            sections.add(section);
                        }
                    }
                    break;

                case PEOPLE:
                    for (Section section : list) {
                        // PEOPLE and TOPICS drop sections without a display title, which keeps the
                        // title comparator below from reaching null.
                        if (!section.isCoverStories() && section.isFlipboardProfile() && section.getDisplayTitle() != null) {
                            sections.add(section);
                        }
                    }
                    break;

                case TOPICS:
                    for (Section section : list) {
                        // TOPICS does not test for cover stories; the topic check alone decides.
                        if (section.isTopic() && section.getDisplayTitle() != null) {
                            sections.add(section);
                        }
                    }
                    break;

                default:
                    throw new IllegalStateException("Unknown filter: " + filter);
            }

            if (filter == Filter.PEOPLE || filter == Filter.TOPICS) {
                // Titles are compared ignoring case, so "apple" sorts before "Banana", where a
                // plain compareTo would put "Banana" first.
                Collections.sort(sections, new Comparator<Section>() {
                    @Override
                    public int compare(Section lhs, Section rhs) {
                        return lhs.getDisplayTitle().compareToIgnoreCase(rhs.getDisplayTitle());
                    }
                });
            }

            this.sections = sections;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return sections.size();
        }

        private Section getSection(int position) {
            return sections.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // One view type is enough because the layout depends only on the fragment's filter,
            // which is fixed for the adapter's life, so a recycled row always has the matching
            // layout.
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Section section = getSection(position);
            View rowView = convertView;
            TocDrawerListFragment.Holder holder;
            if (convertView != null) {
                holder = (TocDrawerListFragment.Holder) convertView.getTag();
                // A recycled row's image is cleared first so the previous section's picture is
                // gone before the new image is set.
                holder.image.clearImage();
            } else {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View view;
                if (filter == Filter.PEOPLE) {
                    view = inflater.inflate(R.layout.toc_drawer_list_item_people, parent, false);
                } else {
                    view = inflater.inflate(R.layout.toc_drawer_list_item, parent, false);
                }
                holder = new TocDrawerListFragment.Holder();
                rowView = view;
                rowView.setTag(holder);
                // Binds text and image from the row layout into the new holder, which the row's
                // tag keeps for later reuse.
                ButterKnife.inject(holder, view);
            }

            holder.text.setText(section.getDisplayTitle());
            // PEOPLE rows show the section's image, and the other filters show its brick image.
            if (filter == Filter.PEOPLE) {
                holder.image.setImage(section.tocSection.getImage());
            } else {
                holder.image.setImage(section.tocSection.brick);
            }
            return rowView;
        }
    }

    /**
     * Row views cached on each row's tag so getView skips lookups when a row is reused.
     */
    protected static class Holder {
        protected FLTextView text;

        protected FLImageView image;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition accounts for the header row. The header yields null, so a tap on it
        // opens nothing.
        Section section = (Section) parent.getItemAtPosition(position);
        if (section != null) {
            ActivityUtil.openSection((FlipboardActivity) getActivity(), section, UsageEvent$SectionNavFrom.toc.toString());
        }
    }
}
