/*
 * Check box preference that, each time its row view is bound, lets the base class fill the row
 * first and then gives the row's title and summary the app's "normal" typeface through
 * FLPreference.applyTypeface.
 */
package flipboard.gui.settings;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

/**
 * Settings check box whose title and summary use the app's typeface.
 */
public class FLCheckBoxPreference extends CheckBoxPreference {

    public FLCheckBoxPreference(Context context) {
        super(context);
    }

    public FLCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        FLPreference.applyTypeface(view);
    }
}
