/*
 * Full-screen frame that animates an image from its on-screen source rectangle to a fitted,
 * centred view and back, with a black backdrop fading in behind it. The constructor places the
 * content at the source size and offset, works out the fit scale, and builds one composite touch
 * handler from the scale, pan, dismiss and tap listeners, which read and animate this container's
 * fields. open and close run the animations and report each state change to the listener, which
 * must be set before either is called. Touches reach the handler only while the image is shown and
 * no open or close animation is running.
 */
package flipboard.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import flipboard.gui.CompositeTouchHandler;

@SuppressLint("ViewConstructor")
class ImagePopupActivity$PopupViewContainer extends FrameLayout {
    final View parent;
    final View content;
    final ColorDrawable background;
    final float fitScale;
    final float touchSlop;
    boolean shown;
    boolean animating;
    ImagePopupActivity$PopupViewContainer$OnStateChangedListener listener;
    private final View.OnTouchListener touchHandler;
    private final Paint backgroundPaint;
    private final int initialX;
    private final int initialY;
    private final Rect sourceRect;

    public ImagePopupActivity$PopupViewContainer(ViewGroup parent, View content, Rect source, int backgroundColor) {
        super(content.getContext());
        this.parent = parent;
        this.content = content;
        this.sourceRect = source;

        // Background fade view
        this.background = new ColorDrawable(Color.BLACK);
        this.background.setAlpha(0);
        this.background.setCallback(this);
        View backgroundView = new View(getContext());
        backgroundView.setBackgroundDrawable(this.background);
        this.addView(backgroundView);

        // Content
        LayoutParams layoutParams = new LayoutParams(source.width(), source.height());
        layoutParams.gravity = Gravity.CENTER;
        this.addView(content, layoutParams);
        int parentCenterX = parent.getWidth() / 2;
        int parentCenterY = parent.getHeight() / 2;
        // Translation that moves the centred content back over its source rectangle; for example,
        // a source with left 100 and width 200 in a 1080 px parent gives 100 − (540 − 100) = −340.
        this.initialX = source.left - (parentCenterX - source.width() / 2);
        this.initialY = source.top - (parentCenterY - source.height() / 2);
        content.setTranslationX(this.initialX);
        content.setTranslationY(this.initialY);
        // Content stays hidden until open runs.
        content.setVisibility(INVISIBLE);

        // Source scale factor
        float sourceAspectRatio = source.height() / (float) source.width();
        // Whichever side reaches the parent's edge first limits the scale; for example, a 200 ×
        // 100 source in a 1080 × 1920 parent has ratio 0.5, and 540 < 1920, so fit = 1080 / 200 =
        // 5.4.
        if (sourceAspectRatio * parent.getWidth() < parent.getHeight()) {
            // Fit width
            this.fitScale = parent.getWidth() / (float) source.width();
        } else {
            // Fit height
            this.fitScale = parent.getHeight() / (float) source.height();
        }

        this.backgroundPaint = new Paint();
        this.backgroundPaint.setColor(backgroundColor);
        // A FrameLayout skips onDraw by default, so drawing must be enabled for the source fill
        // and backdrop.
        setWillNotDraw(false);

        // Five times the system touch slop: the movement the pan and dismiss listeners need before
        // they engage.
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 5;
        this.touchHandler = new CompositeTouchHandler(
                new ImagePopupActivity$PopupViewContainer$ScaleTouchListener(this),
                new ImagePopupActivity$PopupViewContainer$PanTouchListener(this),
                new ImagePopupActivity$PopupViewContainer$DismissTouchListener(this),
                new ImagePopupActivity$PopupViewContainer$TapTouchListener(this));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paints the source rectangle in the background colour, then the fading backdrop, whenever
        // the popup is shown or animating.
        if (shown || animating) {
            canvas.drawRect(sourceRect, backgroundPaint);
            this.background.draw(canvas);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void open() {
        // STATE_OPENING is reported first, then animating blocks touches until the end listener
        // sets shown.
        listener.onStateChanged(this, STATE_OPENING);

        animating = true;

        content.setVisibility(View.VISIBLE);

        float density = getResources().getDisplayMetrics().density;

        startAnimation(ObjectAnimator.ofInt(background, "alpha", 255));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Raises the content by 33 dp of elevation where translationZ exists, from Lollipop
            // on.
            startAnimation(ObjectAnimator.ofFloat(content, View.TRANSLATION_Z, density * 33));
        }
        startAnimation(ObjectAnimator.ofFloat(content, View.TRANSLATION_X, 0));
        startAnimation(ObjectAnimator.ofFloat(content, View.TRANSLATION_Y, 0));
        startAnimation(ObjectAnimator.ofFloat(content, View.SCALE_X, fitScale));
        // Only the last animator carries the end listener; all of them share the same 500 ms
        // duration, so they finish together.
        startAnimation(ObjectAnimator.ofFloat(content, View.SCALE_Y, fitScale)).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                shown = true;
                animating = false;

                listener.onStateChanged(ImagePopupActivity$PopupViewContainer.this, STATE_OPEN);
            }
        });
    }

    /**
     * Every popup animation goes through here with 500 ms and a strong deceleration curve. It
     * starts at once and is returned so callers can attach listeners.
     */
    static ObjectAnimator startAnimation(ObjectAnimator animator) {
        animator.setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator(3));
        animator.start();
        return animator;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void close() {
        listener.onStateChanged(this, STATE_CLOSING);

        animating = true;

        startAnimation(ObjectAnimator.ofInt(background, "alpha", 0));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startAnimation(ObjectAnimator.ofFloat(content, View.TRANSLATION_Z, 0));
        }
        // Scale 1 is the source size, so together with initialX and initialY the image lands back
        // on its source rectangle.
        startAnimation(ObjectAnimator.ofFloat(content, View.SCALE_X, 1));
        startAnimation(ObjectAnimator.ofFloat(content, View.SCALE_Y, 1));
        startAnimation(ObjectAnimator.ofFloat(content, View.TRANSLATION_X, initialX));
        startAnimation(ObjectAnimator.ofFloat(content, View.TRANSLATION_Y, initialY)).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After hiding, STATE_CLOSED lets the listener remove this view.
                content.setVisibility(INVISIBLE);
                animating = false;
                shown = false;

                listener.onStateChanged(ImagePopupActivity$PopupViewContainer.this, STATE_CLOSED);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts every event, so children never receive touches and all gestures go through
        // onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even when the handler ignores the event, so the gesture stays with this
        // view; while hidden or animating, returning false lets it pass.
        if (shown && !animating) {
            touchHandler.onTouch(this, event);
            return true;
        }
        return false;
    }

    /**
     * State codes sent to the listener: open reports OPENING then OPEN, close reports CLOSING then
     * CLOSED, and a starting dismiss drag also reports CLOSING.
     */
    public static final int STATE_OPEN    = 0;
    public static final int STATE_CLOSED  = 1;
    public static final int STATE_OPENING = 2;
    public static final int STATE_CLOSING = 3;
}
