/*
 * Cameleon image view whose every constructor installs a ToggleClickListener bound to the view
 * itself.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An Cameleon colored ImageView that can be toggled by clicking.
 */
public class FLCameleonToggleButton extends FLCameleonImageView {

    public FLCameleonToggleButton(Context context) {
        super(context);
        setupClickListener();
    }

    public FLCameleonToggleButton(Context context, AttributeSet attrs) {
        // Delegates with defStyle 0, so the listener is set once on this path.
        this(context, attrs, 0);
    }

    public FLCameleonToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupClickListener();
    }

    private void setupClickListener() {
        setOnClickListener(new ToggleClickListener(this));
    }

}
