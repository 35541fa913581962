/*
 * Copies the network manager's request log into strings and shows them in a plain ListView. The
 * copy is taken once, when the view is made, so later requests appear only after the view is
 * rebuilt.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import flipboard.io.NetworkManager;
import flipboard.model.RequestLogEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Developer tool: the API requests of the request log, the latest first.
 */
public class GenericFragmentActivity$RequestLogFragment extends FlipboardFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> lines = new ArrayList<>();
        List<RequestLogEntry> log = NetworkManager.instance.apiRequestLog;
        if (log != null) {
            // Holds the list's lock while copying, so writers that lock the same list cannot
            // change it during the loop.
            synchronized (log) {
                for (RequestLogEntry entry : log) {
                    // Inserting at index 0 reverses the order: log entries A, B, C become lines C,
                    // B, A.
                    lines.add(0, entry.httpMethod + " " + entry.statusCode + " " + entry.url);
                }
            }
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, lines));
        return list;
    }
}
