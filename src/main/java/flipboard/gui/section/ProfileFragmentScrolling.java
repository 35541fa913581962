/*
 * Shows the user's profile: a header and a magazine grid when a flipboard account exists, or a
 * login prompt when it does not. onCreate registers two observers on FlipboardManager and the
 * user, and onDestroy removes them. After an account is created, the sections observer rebuilds
 * the content through createContentView. That method chooses the layout and does all ButterKnife
 * binding, so the first build and later rebuilds follow the same path. Metric taps in the header
 * open articles, scroll to the grid or open followers.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.app.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.FLDynamicGridView$FLDynamicGridAdapter;
import flipboard.gui.section.scrolling.component.MagazineGridComponent;
import flipboard.gui.section.scrolling.component.MetricBarComponent$OnMetricClickListener;
import flipboard.gui.section.scrolling.header.ProfileHeaderView;
import flipboard.model.Metric;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.usage.UsageEvent$SectionNavFrom;
import flipboard.util.ActivityUtil;

public class ProfileFragmentScrolling extends FlipboardFragment implements MetricBarComponent$OnMetricClickListener {
    /**
     * Set by ButterKnife in both branches of createContentView, before any of its uses there.
     */
    protected ProfileHeaderView headerView;
    /**
     * The fixed root returned to the framework; a rebuild replaces its only child rather than the
     * fragment's view.
     */
    FrameLayout contentContainer;

    /**
     * Non-null only while the login prompt is shown.
     */
    private ProfileFragmentScrolling$AccountLoginViewClickHandler loginHandler;
    /**
     * Created only in the account branch; onMetricClick and createContentView check it for null
     * before use.
     */
    MagazineGridComponent gridComponent;

    /**
     * The observers are built along with the fragment, so they already exist when onCreate
     * registers them.
     */
    private ProfileFragmentScrolling$SectionsAndAccountObserver sectionsObserver = new ProfileFragmentScrolling$SectionsAndAccountObserver(this);
    private ProfileFragmentScrolling$UserObserver userObserver = new ProfileFragmentScrolling$UserObserver(this);

    public static ProfileFragmentScrolling newInstance() {
        return new ProfileFragmentScrolling();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlipboardManager.instance.addObserver(sectionsObserver);
        FlipboardManager.instance.user.registerObserver(userObserver);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The FrameLayout wrapper lets a later rebuild swap the content without replacing the
        // fragment's root view.
        contentContainer = new FrameLayout(getActivity());
        contentContainer.addView(createContentView(inflater, contentContainer));
        return contentContainer;
    }

    View createContentView(LayoutInflater inflater, ViewGroup container) {
        User user = FlipboardManager.instance.user;
        Account flipboardAccount = user.getAccount("flipboard");

        View contentView;
        if (flipboardAccount != null) {
            contentView = inflater.inflate(R.layout.profile_fragment, container, false);
            // Inflated without a parent because the grid adds it as its header; ButterKnife then
            // binds headerView and the buttons from this tree.
            View header = inflater.inflate(R.layout.profile_header, null);
            ButterKnife.inject(this, header);

            FLDynamicGridView gridView = (FLDynamicGridView) contentView.findViewById(R.id.profile_magazine_grid);
            gridComponent = new MagazineGridComponent((FlipboardActivity) getActivity(), gridView);
            gridComponent.sourceName = UsageEvent$SectionNavFrom.profile.name();
            gridComponent.setHeaderView(header);

            loginHandler = null;
        }
        else {
            contentView = inflater.inflate(R.layout.profile_fragment_login_prompt, container, false);
            ButterKnife.inject(this, contentView);
            // On the login prompt the header is given an opaque white background.
            headerView.setBackgroundColor(0xFFFFFFFF);
            loginHandler = new ProfileFragmentScrolling$AccountLoginViewClickHandler(this);
            // A second injection into the same tree connects the create-account and sign-in
            // buttons to the handler.
            ButterKnife.inject(loginHandler, contentView);
        }

        headerView.setOnMetricClickListener(this);
        headerView.setShowActionBar(false);
        // Receives a null account in the login branch.
        headerView.bind(flipboardAccount, user.uid);

        if (gridComponent != null) {
            gridComponent.setMagazines(user.getAllMagazines());
        }

        return contentView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        FlipboardManager.instance.removeObserver(sectionsObserver);
        // Mirrors the registration in onCreate, so the shared manager and user stop referring to
        // this fragment.
        FlipboardManager.instance.user.removeObserver(userObserver);
    }

    @Override
    public final void onMetricClick(Metric metric) {
        User user = FlipboardManager.instance.user;
        // Metric taps do nothing while the user lacks a flipboard account.
        boolean userLoggedIn = !user.isMissingFlipboardAccount();
        if (userLoggedIn) {
            String type = metric.type;
            if (type.equals("articles")) {
                ActivityUtil.showArticles((FlipboardActivity) getActivity());
            } else if (type.equals("magazineCount")) {
                if (gridComponent != null) {
                    FLDynamicGridView gridView = gridComponent.gridView;
                    // skip the header row when the grid has a header
                    int index = FLDynamicGridView$FLDynamicGridAdapter.getHeaderView(gridView.adapter) == null ? 0 : gridView.numColumns;
                    // For example, with a header and 3 columns the grid scrolls to position 3, the
                    // first magazine below the header row; with no header it scrolls to position
                    // 0.
                    gridView.smoothScrollToPositionFromTop(index, 0);
                }
            } else if (type.equals("follower")) {
                Account currentAccount = user.getAccount("flipboard");
                // The followers screen is opened only when the user has a uid; metric.raw is
                // passed along unchanged.
                if (user.uid != null) {
                    ActivityUtil.showFollowers((FlipboardActivity) getActivity(), user.uid, currentAccount.getName(), metric.raw);
                }
            }
        }
    }

}
