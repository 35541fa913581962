/*
 * createFragment maps a type number from the intent to a fragment, which is shown in a container
 * under an action bar and kept in a field so that back presses can reach the topic picker. The
 * create-account type shows no content at all. It starts CreateAccountActivity for a result, and
 * onActivityResult passes that result code and data on to its own caller and finishes. Callers
 * build the intent with createIntent, and values with no case close the activity immediately.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.gui.personal.NotificationsFragment;
import flipboard.gui.personal.TocDrawerListFragment;
import flipboard.gui.section.MagazineConversationThreadsFragment;
import flipboard.gui.section.MagazineGridFragment;

/**
 * Hosts the fragment picked by the "fragment_type" extra under an action bar titled by the
 * "fragment_title" extra: notifications, adding a service, the request log, finding friends, a
 * user's followers, the people or topics the user follows, the magazines of a section ("sid"), the
 * conversation threads of a magazine ("magazine_id"), the topic picker; the create-account flow runs
 * account creation and hands back its result.
 */
public class GenericFragmentActivity extends FlipboardActivity {
    public static final int TYPE_NOTIFICATIONS = 1;
    public static final int TYPE_ADD_SERVICE = 2;
    public static final int TYPE_REQUEST_LOG = 3;
    public static final int TYPE_FIND_FRIENDS = 5;
    public static final int TYPE_FOLLOWERS = 6;
    public static final int TYPE_TOC_PEOPLE = 7;
    public static final int TYPE_TOC_TOPICS = 8;
    public static final int TYPE_MAGAZINE_GRID = 9;
    public static final int TYPE_MAGAZINE_CONVERSATIONS = 10;
    public static final int TYPE_TOPIC_PICKER = 11;
    public static final int EXTRA_CREATE_ACCOUNT_FLOW = 12;

    /**
     * Tags the CreateAccountActivity request, so onActivityResult can tell its result from others.
     */
    static final int REQUEST_CREATE_ACCOUNT = 7737;

    /**
     * Read from the intent in onCreate; onActivityResult needs it to know whether this instance
     * runs the create-account flow.
     */
    int fragmentType;
    /**
     * The shown fragment, either created fresh or found again after a restore; it stays null in
     * the create-account flow.
     */
    Fragment fragment;

    /**
     * The intent of the screen of the type; a null title leaves the bar untitled.
     */
    public static Intent createIntent(Context context, String title, int fragmentType) {
        Intent intent = new Intent(context, GenericFragmentActivity.class);
        intent.putExtra("fragment_type", fragmentType);
        if (title != null) {
            intent.putExtra("fragment_title", title);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        fragmentType = intent.getIntExtra("fragment_type", -1);
        if (fragmentType == EXTRA_CREATE_ACCOUNT_FLOW) {
            // The account screen is started only on a fresh create; after a restore it is already
            // running, and its result still comes back here.
            if (savedInstanceState == null) {
                startActivityForResult(new Intent(this, CreateAccountActivity.class), REQUEST_CREATE_ACCOUNT);
            }
            // No content view is set, so this instance only waits for the result.
            return;
        }

        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        String title = intent.getStringExtra("fragment_title");
        // A missing title gives an empty bar title; the bar that is returned gets the id
        // action_bar.
        setContentViewWithActionBar(container, title != null ? title : "").setId(R.id.action_bar);

        if (savedInstanceState != null) {
            // The fragment manager has already restored the earlier fragment, so it is looked up
            // by container id instead of being created again, which keeps onBackPressed working
            // after a restore.
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return;
        }
        // Unknown types give null, which closes the screen.
        fragment = createFragment(fragmentType, intent);
        if (fragment == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    }

    private static Fragment createFragment(int type, Intent intent) {
        switch (type) {
            case TYPE_NOTIFICATIONS:
                return new NotificationsFragment();
            case TYPE_ADD_SERVICE:
                // The add-service list needs no uid.
                return GenericFragmentActivity$ListFragment.newInstance(type, null);
            case TYPE_REQUEST_LOG:
                return new GenericFragmentActivity$RequestLogFragment();
            case TYPE_FIND_FRIENDS:
            case TYPE_FOLLOWERS:
                // Both people lists take the "uid" extra, which is null when the caller gave none.
                return GenericFragmentActivity$ListFragment.newInstance(type, intent.getStringExtra("uid"));
            case TYPE_TOC_PEOPLE:
                return TocDrawerListFragment.newInstance(TocDrawerListFragment.Filter.PEOPLE);
            case TYPE_TOC_TOPICS:
                return TocDrawerListFragment.newInstance(TocDrawerListFragment.Filter.TOPICS);
            case TYPE_MAGAZINE_GRID:
                return MagazineGridFragment.newInstance(intent.getStringExtra("sid"), intent.getStringExtra("extra_nav_from"));
            case TYPE_MAGAZINE_CONVERSATIONS:
                return MagazineConversationThreadsFragment.newInstance(intent.getStringExtra("magazine_id"));
            case TYPE_TOPIC_PICKER:
                return CategoryPickerFragment.newInstance();
            default:
                return null;
        }
    }

    /**
     * Every fragment other than the topic picker gets the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        // The topic picker leaves its search first.
        if (fragment instanceof CategoryPickerFragment && ((CategoryPickerFragment) fragment).exitSearch()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of other requests, or results in other types, leave the screen open; here the
        // create-account outcome is passed on unchanged, e.g. RESULT_CANCELED when the user backs
        // out of account creation.
        if (fragmentType == EXTRA_CREATE_ACCOUNT_FLOW && requestCode == REQUEST_CREATE_ACCOUNT) {
            setResult(resultCode, data);
            finish();
        }
    }
}
