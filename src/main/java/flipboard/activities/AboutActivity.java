package flipboard.activities;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.actionbar.FLActionBar;

/**
 * About the app: its name and version, and the terms of use and privacy policy links.
 */
public class AboutActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FLActionBar actionBar = new FLActionBar(this);
        actionBar.configure(true, true);
        root.addView(actionBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.action_bar_height)));
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView name = new TextView(this);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        name.setText(R.string.app_name);
        content.addView(name);
        TextView version = new TextView(this);
        version.setText(FlipboardApplication.instance.getVersionInfo());
        content.addView(version);
        FLTextView links = new FLTextView(this);
        links.setId(R.id.tos_boilerplate);
        links.setPadding(0, padding, 0, 0);
        content.addView(links);
        setContentView(root);
        setTitle(R.string.pref_title_about);
        setSupportActionBar(actionBar);
        FirstRunActivity.setTOSLinks(root);
    }
}
