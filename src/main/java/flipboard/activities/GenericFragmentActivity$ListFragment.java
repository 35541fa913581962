/*
 * Fills a ContentDrawerView in one of three ways, chosen by the "fragment_type" argument that
 * newInstance stores along with a uid. The add-service list is built at once from the configured
 * services. The followers list is fetched from the server and filled in on the UI thread. The
 * friends list only gets its header. Item clicks are handled here: with no network connection only
 * an offline toast appears, a service opens ServiceLoginActivity, and a person opens their
 * section, which is first registered as pending when the user does not have it yet.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import flipboard.app.R;
import flipboard.gui.ContentDrawerView;
import flipboard.gui.FLToast;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.SectionListItem;
import flipboard.model.SectionListResult;
import flipboard.service.Flap$SectionListObserver;
import flipboard.service.Flap$SectionListRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * A content drawer list in a screen of its own: the services the user can still add (tapping one
 * opens its sign-in), the user's friends on Flipboard or their followers (tapping one opens that
 * profile).
 */
public class GenericFragmentActivity$ListFragment extends FlipboardFragment implements AdapterView.OnItemClickListener {

    /**
     * The values go into the arguments, not fields, so they survive when the system recreates the
     * fragment.
     */
    public static GenericFragmentActivity$ListFragment newInstance(int type, String uid) {
        GenericFragmentActivity$ListFragment fragment = new GenericFragmentActivity$ListFragment();
        Bundle args = new Bundle();
        args.putInt("fragment_type", type);
        args.putString("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the fragment manager attaches it to the container.
        ContentDrawerView view = (ContentDrawerView) inflater.inflate(R.layout.content_drawer_view, container, false);
        // The screen's own bar carries the title.
        view.findViewById(R.id.action_bar).setVisibility(View.GONE);
        // Every item click goes to onItemClick below, whatever the type.
        view.listView.setOnItemClickListener(this);
        int type = getArguments().getInt("fragment_type");
        // Any type other than find-friends and followers, TYPE_ADD_SERVICE included, builds the
        // service list in the last branch.
        if (type == GenericFragmentActivity.TYPE_FIND_FRIENDS) {
            // Titled as the friends list, the view loads the friends itself.
            view.setHeader(getString(R.string.friends_title), null);
        } else if (type == GenericFragmentActivity.TYPE_FOLLOWERS) {
            loadFollowers(view);
        } else {
            FlipboardManager manager = FlipboardManager.instance;
            List<ContentDrawerListItem> services = new ArrayList<>();
            for (ConfigService service : manager.getConfigServices()) {
                // Skips the "flipboard" service and every service the user already has an account
                // for; e.g. with configured services flipboard, x and y and an account only for y,
                // the list holds just x.
                if (!"flipboard".equals(service.id) && manager.user.getAccount(service.id) == null) {
                    services.add(service);
                }
            }
            view.setHeader(getString(R.string.add_service_title), null);
            view.setItems(services);
            // When every service is connected the list is empty, and the view says so instead of
            // showing a blank list.
            if (services.isEmpty()) {
                view.showEmptyMessage();
            }
        }
        return view;
    }

    /**
     * The people following the signed-in user, from the section list "followers".
     */
    private void loadFollowers(final ContentDrawerView view) {
        // The loading state lasts until one of the observer callbacks replaces it.
        view.showLoading();
        final FlipboardManager manager = FlipboardManager.instance;
        new Flap$SectionListRequest(manager, manager.user).start("v1/social/sectionList", "followers", new Flap$SectionListObserver() {
            @Override
            public void onSectionListLoaded(Object result) {
                // The cast assumes the request returns a SectionListResult; the items are read on
                // the callback's thread and shown only on the UI thread.
                final List<ContentDrawerListItem> items = ((SectionListResult) result).getItems();
                manager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null list and an empty one both show the empty message, the same as a
                        // failed request.
                        if (items == null || items.isEmpty()) {
                            view.showEmptyMessage();
                        } else {
                            view.setItems(items);
                        }
                    }
                });
            }

            @Override
            public void onSectionListError(String message) {
                manager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The error message is dropped, and the user sees only the empty state.
                        view.showEmptyMessage();
                    }
                });
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        // Offline, every click only shows the toast, so no sign-in or profile screen opens without
        // a connection.
        if (!NetworkManager.instance.isConnected()) {
            FLToast.showError(getActivity(), getString(R.string.feed_offline));
        } else if (item instanceof ConfigService) {
            Intent intent = new Intent(getActivity(), ServiceLoginActivity.class);
            intent.putExtra("service", ((ConfigService) item).id);
            intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginSocialPane");
            startActivity(intent);
        } else if (item instanceof SectionListItem) {
            int type = getArguments().getInt("fragment_type");
            // fromListItem may give null, and then the click does nothing.
            Section section = Section.fromListItem((SectionListItem) item);
            if (section != null) {
                FlipboardManager manager = FlipboardManager.instance;
                // A section the user already has is not added again; otherwise it is registered as
                // pending before its screen opens.
                if (manager.user.findSection(section.tocSection.remoteid) == null) {
                    manager.user.addPendingSection(section);
                }
                Bundle tracking = new Bundle();
                // Tracking tells the two people lists apart: "followers" for that type and
                // "findFriends" for any other.
                tracking.putString("source", type == GenericFragmentActivity.TYPE_FOLLOWERS ? "followers" : "findFriends");
                startActivity(section.getIntent(getActivity(), tracking));
            }
        }
    }
}
