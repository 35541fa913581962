/*
 * Plain preference whose row gets the app's "normal" typeface on its title and summary once the
 * base class has bound it. The static helper that does this is also called by
 * FLCheckBoxPreference.
 */
package flipboard.gui.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import flipboard.service.FlipboardManager;

/**
 * Settings entry whose title and summary use the app's typeface.
 */
public class FLPreference extends Preference {

    public FLPreference(Context context) {
        super(context);
    }

    public FLPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        applyTypeface(view);
    }

    /**
     * Also called by FLCheckBoxPreference. A custom row layout may lack either text view, so each
     * one is set only when it is found.
     */
    static void applyTypeface(View view) {
        TextView title = (TextView) view.findViewById(android.R.id.title);
        if (title != null) {
            title.setTypeface(FlipboardManager.instance.getTypeface("normal"));
        }
        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        if (summary != null) {
            summary.setTypeface(FlipboardManager.instance.getTypeface("normal"));
        }
    }
}
