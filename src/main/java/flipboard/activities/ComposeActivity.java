package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLEditText;
import flipboard.gui.FLToast;
import flipboard.gui.actionbar.FLActionBar;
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
        if (section == null) {
            finish();
            return;
        }
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FLActionBar actionBar = new FLActionBar(this);
        actionBar.configure(true, true);
        root.addView(actionBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.action_bar_height)));
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding, padding, padding);
        root.addView(form, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        messageField = new FLEditText(this);
        messageField.setHint(R.string.layout_caption_hint);
        messageField.setMinLines(3);
        form.addView(messageField, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        postButton = new FLButton(this);
        postButton.setText(R.string.done_button);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
        form.addView(postButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setTitle(section.getDisplayTitle());
        setSupportActionBar(actionBar);
    }

    final void post() {
        String message = messageField.getText().toString().trim();
        if (message.length() == 0) {
            return;
        }
        String target = section.tocSection.magazineTarget != null ? section.tocSection.magazineTarget : section.tocSection.remoteid;
        postButton.setEnabled(false);
        final FlipboardManager fm = FlipboardManager.instance;
        fm.compose("flipboard", null, message, Collections.singletonList(target), null, section, new ServiceReloginObserver() {
            @Override
            public void notifySuccess(FLObject result) {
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
                        FLToast.showError(ComposeActivity.this, message != null ? message : getString(R.string.dialog_generic_error_message));
                    }
                });
            }

            @Override
            public void reloginToService(String service, String errorMessage) {
                notifyFailure(errorMessage);
            }
        });
    }
}
