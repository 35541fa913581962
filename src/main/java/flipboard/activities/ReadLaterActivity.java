/*
 * Lists the manager's read-later services in a plain ListView, one name per row. onResume rebuilds
 * the services list and the adapter's strings in the same order, so a row position indexes
 * services directly. A tap looks up the account again and opens either ServiceSettingsActivity,
 * with the account's name, image, username and id, or ServiceLoginActivity with just the service
 * id.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.service.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * The read-later services: a connected one (marked) opens its account settings, to sign out of
 * it; another opens its sign-in. The list follows when the screen comes back.
 */
public class ReadLaterActivity extends FlipboardActivity implements AdapterView.OnItemClickListener {
    /**
     * Kept parallel to the adapter's rows: position i in this list is row i.
     */
    final List<ConfigService> services = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        setContentViewWithActionBar(list, getText(R.string.pref_title_read_later));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so coming back from sign-in or settings shows the new account
        // state.
        services.clear();
        services.addAll(manager.readLaterServices);
        adapter.clear();
        for (ConfigService service : services) {
            Account account = manager.user.getAccount(service.id);
            // A connected service reads as its name, a check mark and the account name, e.g. "Name
            // ✓ user".
            adapter.add(account != null ? service.getName() + " \u2713 " + account.getName() : service.getName());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ConfigService service = services.get(position);
        // The account is looked up at tap time instead of being taken from the row text, so the
        // choice follows the user's current accounts.
        Account account = manager.user.getAccount(service.id);
        Intent intent;
        if (account != null) {
            intent = new Intent(this, ServiceSettingsActivity.class);
            intent.putExtra("account_name", service.getName());
            intent.putExtra("account_image", account.profile.getProfileImage());
            intent.putExtra("account_username", account.profile.screenname);
            intent.putExtra("account_id", service.id);
        } else {
            intent = new Intent(this, ServiceLoginActivity.class);
            intent.putExtra("service", service.id);
        }
        startActivity(intent);
    }

    @Override
    public String getUsageScreenName() {
        return "read_later";
    }
}
