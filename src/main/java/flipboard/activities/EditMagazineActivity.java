package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLEditText;
import flipboard.gui.FLToast;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.model.FLObject;
import flipboard.model.Magazine;
import flipboard.service.Flap$EditMagazineRequest;
import flipboard.service.Flap$JSONResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * Edits the title, description and privacy of the user's magazine shown by the section of the
 * "sid" extra. The saved magazine replaces the user's copy and the screen closes with RESULT_OK.
 */
public class EditMagazineActivity extends FlipboardActivity {
    Section section;
    Magazine magazine;
    FLEditText titleField;
    FLEditText descriptionField;
    CheckBox privateBox;
    FLButton saveButton;

    public static void open(Section section, FlipboardActivity activity) {
        Intent intent = new Intent(activity, EditMagazineActivity.class);
        intent.putExtra("sid", section.tocSection.remoteid);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        section = manager.user.findSection(getIntent().getStringExtra("sid"));
        if (section != null && section.tocSection.magazineTarget != null) {
            magazine = manager.user.getMagazine(section.tocSection.magazineTarget);
        }
        if (magazine == null) {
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
        titleField = new FLEditText(this);
        titleField.setSingleLine(true);
        titleField.setText(magazine.title);
        form.addView(titleField, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        descriptionField = new FLEditText(this);
        descriptionField.setText(magazine.description);
        form.addView(descriptionField, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        privateBox = new CheckBox(this);
        privateBox.setText(R.string.magazine_tile_private);
        privateBox.setChecked(!magazine.isMagazineVisible());
        form.addView(privateBox);
        saveButton = new FLButton(this);
        saveButton.setText(R.string.done_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        form.addView(saveButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setTitle(R.string.edit);
        setSupportActionBar(actionBar);
    }

    final void save() {
        final String title = titleField.getText().toString().trim();
        if (title.length() == 0) {
            return;
        }
        final String description = descriptionField.getText().toString().trim();
        final String visibility = privateBox.isChecked() ? "private" : "public";
        saveButton.setEnabled(false);
        final FlipboardManager fm = FlipboardManager.instance;
        new Flap$EditMagazineRequest(fm, fm.user).configure(magazine.magazineTarget, visibility, title, description, magazine.magazineCategory, new Flap$JSONResultObserver() {
            @Override
            public void notifySuccess(FLObject result) {
                fm.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        magazine.title = title;
                        magazine.description = description;
                        magazine.magazineVisibility = visibility;
                        fm.user.updateMagazine(magazine);
                        section.tocSection.title = title;
                        section.markDirty(true);
                        section.saveChanges();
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
                        saveButton.setEnabled(true);
                        FLToast.showError(EditMagazineActivity.this, message != null ? message : getString(R.string.dialog_generic_error_message));
                    }
                });
            }
        });
    }
}
