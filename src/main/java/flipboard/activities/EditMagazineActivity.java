/*
 * Fills a form from the magazine of the user's section and sends the change to the server. Only
 * after the server accepts it are the local magazine and section updated and saved, on the UI
 * thread. A failure leaves the local copies unchanged and turns the button back on so the user can
 * try again.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLEditText;
import flipboard.gui.FLToast;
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

    /**
     * Passes only the section's remote id, which onCreate looks up again through the user's
     * sections.
     */
    public static void open(Section section, FlipboardActivity activity) {
        Intent intent = new Intent(activity, EditMagazineActivity.class);
        intent.putExtra("sid", section.tocSection.remoteid);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        section = manager.user.findSection(getIntent().getStringExtra("sid"));
        // A magazine is looked up only for a section that has a magazine target, so other sections
        // close the screen.
        if (section != null && section.tocSection.magazineTarget != null) {
            magazine = manager.user.getMagazine(section.tocSection.magazineTarget);
        }
        if (magazine == null) {
            finish();
            return;
        }
        LinearLayout form = setFormContentView(getText(R.string.edit));
        titleField = addToForm(form, new FLEditText(this));
        titleField.setSingleLine(true);
        titleField.setText(magazine.title);
        descriptionField = addToForm(form, new FLEditText(this));
        descriptionField.setText(magazine.description);
        privateBox = new CheckBox(this);
        privateBox.setText(R.string.magazine_tile_private);
        // The box is checked for a magazine that is not visible, and its state maps to "private"
        // or "public" on save.
        privateBox.setChecked(!magazine.isMagazineVisible());
        form.addView(privateBox);
        saveButton = addFormButton(form, R.string.done_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    final void save() {
        final String title = titleField.getText().toString().trim();
        // An empty title, after trimming, cancels the save without any message; the description
        // may be empty.
        if (title.length() == 0) {
            return;
        }
        final String description = descriptionField.getText().toString().trim();
        final String visibility = privateBox.isChecked() ? "private" : "public";
        // Stops repeat saves while the request is pending. Only a failure turns the button back
        // on.
        saveButton.setEnabled(false);
        final FlipboardManager fm = FlipboardManager.instance;
        // The category is sent back unchanged, as it is not editable in this form.
        new Flap$EditMagazineRequest(fm, fm.user).configure(magazine.magazineTarget, visibility, title, description, magazine.magazineCategory, new Flap$JSONResultObserver() {
            @Override
            public void notifySuccess(FLObject result) {
                fm.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The local copy changes only after success, so a failed request leaves
                        // the old values in place.
                        magazine.title = title;
                        magazine.description = description;
                        magazine.magazineVisibility = visibility;
                        fm.user.updateMagazine(magazine);
                        // Both title fields of the section are set, so every place that shows the
                        // section gets the new title.
                        section.tocSection.title = section.tocSection.sectionTitle = title;
                        // The section is marked dirty before saving so that saveChanges writes the
                        // new title.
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
                        // The fields keep the user's text, so the save can be tried again as it
                        // is.
                        saveButton.setEnabled(true);
                        FLToast.showError(EditMagazineActivity.this, message != null ? message : getString(R.string.dialog_generic_error_message));
                    }
                });
            }
        });
    }
}
