/*
 * A horizontal bar of branding text, page label, seek bar, page count label, spinner and compose
 * button. The seek bar's range covers page indexes, and both labels show one-based numbers.
 * setNumberOfPages and setPosition keep the count and position in range and redraw through
 * refresh. User drags are reported to the ScrubberListener as they happen and again on release.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import flipboard.app.R;

/**
 * The bar along the bottom of a tablet section: a slider over the pages with the current page
 * number on the left and the page count on the right, a loading spinner and a compose button.
 */
public class SectionScrubber extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    /**
     * Receives the page index while the user drags and a call when the drag ends.
     */
    public interface ScrubberListener {
        void onScrubberPositionChanged(int position);

        void onScrubberReleased();
    }

    public View composeButton;
    TextView leftLabel;
    TextView rightLabel;
    TextView brandingView;
    SeekBar seekBar;
    ProgressBar loadingIndicator;
    ScrubberListener listener;
    /**
     * Starts at one and never goes below it, so the seek bar's maximum is never negative.
     */
    private int numberOfPages = 1;
    private int position;
    /**
     * Kept so that refresh can restore the spinner's visibility.
     */
    private boolean loading;
    private boolean alternateStyle;

    public SectionScrubber(Context context) {
        super(context);
        createViews(context);
    }

    public SectionScrubber(Context context, AttributeSet attrs) {
        super(context, attrs);
        createViews(context);
    }

    private void createViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // its own height at the bottom of the section's screen, which the pages leave free
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Eight density-independent pixels in pixels, used as the bar's padding and as the side
        // padding of both labels.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        brandingView = new TextView(context);
        brandingView.setText(R.string.scrubber_service_branding);
        brandingView.setVisibility(View.GONE);
        leftLabel = new TextView(context);
        leftLabel.setPadding(padding, 0, padding, 0);
        leftLabel.setOnClickListener(new SectionScrubber$1(this, true));
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        rightLabel = new TextView(context);
        rightLabel.setPadding(padding, 0, padding, 0);
        rightLabel.setOnClickListener(new SectionScrubber$1(this, false));
        loadingIndicator = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        loadingIndicator.setVisibility(View.INVISIBLE);
        ImageButton compose = new ImageButton(context);
        compose.setImageResource(android.R.drawable.ic_menu_edit);
        compose.setBackgroundColor(Color.TRANSPARENT);
        composeButton = compose;
        addView(brandingView);
        addView(leftLabel);
        // Weight 1 with zero width makes the seek bar take all the width the other children leave.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(rightLabel);
        addView(loadingIndicator);
        addView(composeButton);
        // Sets the initial colours and labels, which show "1" and "1" before any count or position
        // is given.
        refresh();
    }

    public void setScrubberListener(ScrubberListener listener) {
        this.listener = listener;
    }

    public void useAlternateStyle() {
        alternateStyle = true;
        refresh();
    }

    public void showServiceBranding() {
        brandingView.setVisibility(View.VISIBLE);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        loadingIndicator.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }

    public void setNumberOfPages(int numberOfPages) {
        // Counts below one are raised to one. For example, 10 pages give a seek bar maximum of 9
        // and a right label of "10". The current position is not clamped to the new count here;
        // only setPosition clamps it.
        this.numberOfPages = Math.max(1, numberOfPages);
        seekBar.setMax(this.numberOfPages - 1);
        refresh();
    }

    public void setPosition(int position) {
        // Clamped to the range from 0 to the count minus 1. For example, with 10 pages
        // setPosition(12) stores 9 and the left label shows "10".
        this.position = Math.max(0, Math.min(position, numberOfPages - 1));
        seekBar.setProgress(this.position);
        refresh();
    }

    public void refresh() {
        int textColor = alternateStyle ? Color.BLACK : Color.DKGRAY;
        setBackgroundColor(alternateStyle ? Color.rgb(0xf2, 0xef, 0xe6) : Color.WHITE);
        leftLabel.setTextColor(textColor);
        rightLabel.setTextColor(textColor);
        brandingView.setTextColor(textColor);
        leftLabel.setText(String.valueOf(position + 1));
        rightLabel.setText(String.valueOf(numberOfPages));
        loadingIndicator.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags are reported, so setProgress from setPosition does not call back into
        // the listener.
        if (fromUser) {
            position = progress;
            // Updates the left label directly and skips refresh while the user drags.
            leftLabel.setText(String.valueOf(position + 1));
            if (listener != null) {
                listener.onScrubberPositionChanged(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // Sent once when the touch ends, after any position changes the drag caused.
        if (listener != null) {
            listener.onScrubberReleased();
        }
    }
}
