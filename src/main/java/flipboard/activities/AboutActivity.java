/*
 * Builds the about screen as a plain form: a large app name, the version text, and a text view
 * that takes the terms and privacy links.
 */
package flipboard.activities;

import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLTextView;

/**
 * About the app: its name and version, and the terms of use and privacy policy links.
 */
public class AboutActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = setFormContentView(getText(R.string.pref_title_about));
        TextView name = new TextView(this);
        // 22sp sets the name apart from the smaller version line below it.
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        name.setText(R.string.app_name);
        content.addView(name);
        TextView version = new TextView(this);
        version.setText(FlipboardApplication.instance.getVersionInfo());
        content.addView(version);
        FLTextView links = new FLTextView(this);
        links.setId(R.id.tos_boilerplate);
        // Uses the form's top padding as a gap above the links, and no other padding.
        links.setPadding(0, content.getPaddingTop(), 0, 0);
        content.addView(links);
        // Runs last, after the view with id tos_boilerplate has been added to the form it is
        // given.
        FirstRunActivity.setTOSLinks(content);
    }
}
