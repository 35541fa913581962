/*
 * Text view whose typeface is picked once at construction from XML attributes: fontName decides a
 * name, and the manager's getTypeface turns it into the typeface set on the view. Size can also be
 * set in any TypedValue unit through setTextSizeWithUnit.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;

/**
 * TextView in the app's typeface: the styleable FLTextView font name, else bold for
 * android:textStyle bold, else normal.
 */
public class FLTextView extends TextView implements FLTextIntf {

    public FLTextView(Context context) {
        super(context);
        init(context, null);
    }

    public FLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FLTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Runs from every constructor after the super call; views built in code get a null attrs and
     * so the normal font.
     */
    private void init(Context context, AttributeSet attrs) {
        AndroidUtil.setupPaint(getPaint());
        setTypeface(FlipboardManager.instance.getTypeface(fontName(context, attrs)));
    }

    static String fontName(Context context, AttributeSet attrs) {
        String fontName = "normal";
        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.FLTextView);
            // Index 0 is the first attribute of the FLTextView styleable; the string is read
            // before recycle, which returns the array for reuse.
            String customFont = arr.getString(0);
            arr.recycle();
            if (customFont != null) {
                fontName = customFont;
            } else {
                String xmlTextStyle = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
                // Only these two exact strings lead to bold; any other form of textStyle keeps
                // normal.
                if (xmlTextStyle != null && (xmlTextStyle.equals("0x1") || xmlTextStyle.equals("0x3"))) {
                    fontName = "bold";
                }
            }
        }
        return fontName;
    }

    @Override
    public void setTextSizeWithUnit(int unit, int size) {
        // Converts to pixels first, e.g. unit DIP with size 10 on a density of 2 gives 20 px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(unit, size, getContext().getResources().getDisplayMetrics()));
    }
}
