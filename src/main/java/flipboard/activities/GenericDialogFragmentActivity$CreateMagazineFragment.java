/*
 * Builds a form in code for a new magazine and sends it to the server with
 * Flap$CreateMagazineRequest. onCreateView makes the title field, description field, private check
 * box and button, and keeps them in fields that create() reads; the button is the only caller of
 * create(). The request's observer may answer off the main thread, so both outcomes move to the UI
 * thread through the manager. On success the reply becomes a Magazine that is added to the user,
 * and on failure the button is enabled again and an error toast appears.
 */
package flipboard.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLEditText;
import flipboard.gui.FLToast;
import flipboard.model.FLObject;
import flipboard.model.Magazine;
import flipboard.service.Flap$CreateMagazineRequest;
import flipboard.service.Flap$JSONResultObserver;
import flipboard.service.FlipboardManager;

import java.util.Map;

/**
 * Creates a magazine from a title (that of the "fragment_title" extra to begin with), an optional
 * description and whether it is private. The new
 * magazine joins the user's magazines and the screen closes with RESULT_OK; a refused title keeps
 * the screen open with the server's message.
 */
public class GenericDialogFragmentActivity$CreateMagazineFragment extends FlipboardFragment {
    /**
     * The form's controls are set in onCreateView; create() reads them and is only reached from
     * the button, so they exist by then.
     */
    FLEditText titleField;
    FLEditText descriptionField;
    CheckBox privateBox;
    FLButton createButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        // 16dp in pixels: at density 2.0 this gives 32 px on each side, and the cast truncates, so
        // density 1.5 gives 24.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        TextView header = new TextView(activity);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        header.setText(R.string.tabletMagazineDefaultTitle);
        root.addView(header);
        titleField = new FLEditText(activity);
        titleField.setHint("Title");
        titleField.setSingleLine(true);
        // A placeholder magazine brings its title along.
        String title = activity.getIntent().getStringExtra("fragment_title");
        if (title != null) {
            titleField.setText(title);
        }
        root.addView(titleField, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        descriptionField = new FLEditText(activity);
        descriptionField.setHint("Description");
        root.addView(descriptionField, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        privateBox = new CheckBox(activity);
        privateBox.setText(R.string.magazine_tile_private);
        root.addView(privateBox);
        createButton = new FLButton(activity);
        createButton.setText(R.string.done_button);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create();
            }
        });
        root.addView(createButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * Sends the form unless the trimmed title is empty, in which case nothing happens and no
     * message is shown. The button stays disabled while the request runs, so a second tap cannot
     * send a second request; only the failure path enables it again, because success closes the
     * screen.
     */
    final void create() {
        String title = titleField.getText().toString().trim();
        if (title.length() == 0) {
            return;
        }
        String description = descriptionField.getText().toString().trim();
        // The server receives the visibility as the word "private" or "public".
        String visibility = privateBox.isChecked() ? "private" : "public";
        createButton.setEnabled(false);
        final FlipboardManager manager = FlipboardManager.instance;
        // A description that is blank after trimming is sent as null and not as an empty string.
        new Flap$CreateMagazineRequest(manager, manager.user).configure(title, description.length() == 0 ? null : description, visibility, new Flap$JSONResultObserver() {
            @Override
            public void notifySuccess(FLObject result) {
                // The reply may wrap the magazine in a map under "magazine" or carry its fields at
                // the top level; the map is used when present, otherwise the whole result.
                FLObject data = result.get("magazine") instanceof Map ? new FLObject((Map<String, ?>) result.get("magazine")) : result;
                final Magazine magazine = new Magazine();
                magazine.title = data.getString("title");
                magazine.description = data.getString("description");
                magazine.remoteid = data.getString("remoteid");
                magazine.magazineTarget = data.getString("magazineTarget");
                magazine.magazineVisibility = data.getString("magazineVisibility");
                // Only service has a default: "flipboard" when the reply omits it.
                magazine.service = data.getString("service", "flipboard");
                magazine.magazineCategory = data.getString("magazineCategory");
                // The user's magazine list and the activity are touched only on the UI thread.
                manager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        manager.user.addMagazine(magazine);
                        // The fragment may be detached by the time the reply arrives; the magazine
                        // is still added, but there is no activity to close.
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    }
                });
            }

            @Override
            public void notifyFailure(final String message) {
                manager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When the fragment is detached, no toast is shown and the button is left
                        // as it is.
                        Activity activity = getActivity();
                        if (activity != null) {
                            createButton.setEnabled(true);
                            // The server's message is shown when there is one, else the generic
                            // error string.
                            FLToast.showError(activity, message != null ? message : getString(R.string.dialog_generic_error_message));
                        }
                    }
                });
            }
        });
    }
}
