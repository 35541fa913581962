/*
 * Shows a form with a text field and a done button. Tapping done sends the trimmed text to
 * FlipboardManager.compose for one target. The button stays disabled while the request is pending.
 * The callbacks then either close the screen or turn the button back on, always on the UI thread.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLEditText;
import flipboard.gui.FLToast;
import flipboard.model.FLObject;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.ServiceReloginObserver;

import java.util.Collections;

/**
 * Writes a post into the magazine of the "extra_section_id" extra. Once the server has taken it
 * the screen closes with RESULT_OK; a refused post shows the server's message.
 */
public class ComposeActivity extends FlipboardActivity {
    Section section;
    FLEditText messageField;
    FLButton postButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        section = manager.user.findSection(getIntent().getStringExtra("extra_section_id"));
        // With no section there is no target to post to, so the screen closes before any view is
        // built.
        if (section == null) {
            finish();
            return;
        }
        LinearLayout form = setFormContentView(section.getDisplayTitle());
        messageField = addToForm(form, new FLEditText(this));
        messageField.setHint(R.string.layout_caption_hint);
        messageField.setMinLines(3);
        postButton = addFormButton(form, R.string.done_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
    }

    final void post() {
        // Only leading and trailing whitespace is trimmed. Text that is empty after trimming is
        // never sent.
        String message = messageField.getText().toString().trim();
        if (message.length() == 0) {
            return;
        }
        // The magazine target is used when there is one; otherwise the section's remote id is
        // used.
        String target = section.tocSection.magazineTarget != null ? section.tocSection.magazineTarget : section.tocSection.remoteid;
        // Disabling the button stops a second tap from posting twice. Only notifyFailure turns it
        // back on.
        postButton.setEnabled(false);
        final FlipboardManager fm = FlipboardManager.instance;
        fm.compose("flipboard", null, message, Collections.singletonList(target), null, section, new ServiceReloginObserver() {
            @Override
            public void notifySuccess(FLObject result) {
                // The callbacks move their work onto the UI thread before touching the activity or
                // its views.
                fm.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }

            @Override
            public void notifyFailure(final String message) {
                fm.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        postButton.setEnabled(true);
                        // A null message from the server falls back to the generic error text.
                        FLToast.showError(ComposeActivity.this, message != null ? message : getString(R.string.dialog_generic_error_message));
                    }
                });
            }

            @Override
            public void reloginToService(String service, String errorMessage) {
                // A request to log in again is treated as a failure: the button comes back and
                // errorMessage is shown.
                notifyFailure(errorMessage);
            }
        });
    }
}
