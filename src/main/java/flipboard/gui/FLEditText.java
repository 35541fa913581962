/*
 * EditText with a font chosen from attributes and an optional clear button drawn as the right
 * compound drawable. It also calls back when Back is released before the input method handles it.
 * init applies the typeface, reads the clear-button flag, then registers a text watcher and the
 * view itself as touch listener. updateClearButton shows the icon only while there is text.
 * onTouch shows the pressed icon on a press inside the icon area and empties the text on any other
 * action there.
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;

public class FLEditText extends EditText implements View.OnTouchListener, FLTextIntf {

    private Drawable clearDrawable;
    private Drawable clearDrawablePressed;
    /**
     * Pixel gap between the text and the clear icon. The same value widens the icon's vertical
     * touch band.
     */
    final int drawablePadding = AndroidUtil.dpToPx(11f, getContext());
    private boolean clearButtonEnabled;
    private FLEditText$OnKeyBoardCloseListener keyBoardCloseListener;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public FLEditText(final Context context) {
        super(context, null);
        init(context, null);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public FLEditText(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public FLEditText(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void setKeyBoardCloseListener(FLEditText$OnKeyBoardCloseListener keyBoardCloseListener) {
        this.keyBoardCloseListener = keyBoardCloseListener;
    }

    private void init(final Context context, final AttributeSet attrs) {
        AndroidUtil.setupPaint(this.getPaint());
        // The font is chosen in this order: the custom font attribute, then bold when the android
        // textStyle is bold or bold|italic, then normal.
        String fontName = "normal";
        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.FLTextView);
            String customFont = arr.getString(0);
            if (customFont != null) {
                fontName = customFont;
            } else {
                if (attrs != null) {
                    String xmlTextStyle = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
                    if (xmlTextStyle != null && (xmlTextStyle.equals("0x1") || xmlTextStyle.equals("0x3"))) {
                        fontName = "bold";
                    }
                }
            }
            // The typeface is applied only when attributes were given.
            setTypeface(FlipboardManager.instance.getTypeface(fontName));
            arr.recycle();

            //clear button
            TypedArray arrClearButton = context.obtainStyledAttributes(attrs, R.styleable.FLEditText);
            // The clear button is off by default, and always off for views built without
            // attributes.
            clearButtonEnabled = arrClearButton.getBoolean(0, false);
            arrClearButton.recycle();
        }
        this.addTextChangedListener(new FLEditText$1(this));

        setOnTouchListener(this);
        // Sets the icon state for any text already present.
        updateClearButton();
    }

    @Override
    public final void setTextSizeWithUnit(int unit, int size) {
        // The size is converted to pixels first. Example: 16 in COMPLEX_UNIT_DIP on a density-2.0
        // screen becomes 32 px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(unit, size, getContext().getResources().getDisplayMetrics()));
    }

    private void setClearDrawable(boolean pressed) {
        // Both drawables are loaded once and bounded to a square of the normal icon's height, so
        // swapping them never resizes the area.
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.edittext_clear);
            int intrinsicSize = clearDrawable.getIntrinsicHeight();
            clearDrawable.setBounds(0, 0, intrinsicSize, intrinsicSize);

            clearDrawablePressed = getResources().getDrawable(R.drawable.edittext_clear_pressed);
            clearDrawablePressed.setBounds(0, 0, intrinsicSize, intrinsicSize);
        }
        setCompoundDrawablePadding(drawablePadding);
        // Only the right slot changes; the left, top and bottom drawables are kept.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                pressed ? clearDrawablePressed : clearDrawable,
                getCompoundDrawables()[3]);
    }

    final void updateClearButton() {
        if (clearButtonEnabled) {
            // Empty text removes the icon, which also makes onTouch ignore that area.
            if (getText().toString().equals("")) {
                setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
            } else {
                setClearDrawable(false);
            }
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of Back fires the listener, so one press gives one callback. The event
        // still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (keyBoardCloseListener != null) {
                keyBoardCloseListener.onKeyBoardClose();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (clearButtonEnabled && getCompoundDrawables()[2] != null) {
            // The hit area starts right of width - paddingRight - icon width. Vertically it is the
            // icon height plus padding, centered. Example: height 100, icon 40 and padding 22 give
            // y between 19 and 81.
            if (motionEvent.getX() > getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()
                    && motionEvent.getY() > (getHeight() - clearDrawable.getIntrinsicHeight()- drawablePadding) / 2
                    && motionEvent.getY() < (getHeight() + clearDrawable.getIntrinsicHeight()+ drawablePadding) / 2) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    setClearDrawable(true);
                } else {
                    // Any action other than down inside the area, including up or move, clears the
                    // text.
                    this.setText("");
                }
            }
        }
        // Returning false lets the EditText still handle the touch for focus and cursor placement.
        return false;
    }
}
