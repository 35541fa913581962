/*
 * Builds a fresh toast view on every show call: a horizontal panel, an icon when one is given, and
 * a white FLTextView with the message, then shows it briefly. The static helpers each create a new
 * FLToast and pick the icon, with 0 meaning none.
 */
package flipboard.gui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import flipboard.app.R;
import flipboard.util.AndroidUtil;

/**
 * Toast of the app: an optional icon left of the message on a dark rounded panel.
 */
public class FLToast extends Toast {

    /**
     * Kept because the toast's views are built per call from this context.
     */
    private final Context context;

    public FLToast(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Shows message with the given drawable as icon (0 for none).
     */
    public void show(int iconResId, String message) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundResource(R.drawable.toast_background);
        // 12 dp in pixels, used both as the panel's padding on all sides and as the gap to the
        // right of the icon.
        int padding = AndroidUtil.dpToPx(12f, context);
        layout.setPadding(padding, padding, padding, padding);
        // A zero id adds no icon, so the text alone fills the panel.
        if (iconResId != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconResId);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = padding;
            layout.addView(icon, params);
        }
        FLTextView text = new FLTextView(context);
        text.setTextColor(0xffffffff);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setText(message);
        layout.addView(text);
        // The view must be set before show; each call replaces the previous layout.
        setView(layout);
        setDuration(Toast.LENGTH_SHORT);
        show();
    }

    public static void show(Context context, String message) {
        new FLToast(context).show(0, message);
    }

    public static void showText(Context context, String message) {
        new FLToast(context).show(0, message);
    }

    public static void showInfo(Context context, String message) {
        new FLToast(context).show(R.drawable.toast_info_icon, message);
    }

    public static void showSuccess(Context context, String message) {
        new FLToast(context).show(R.drawable.toast_success_icon, message);
    }

    public static void showError(Context context, String message) {
        new FLToast(context).show(R.drawable.toast_error_icon, message);
    }
}
