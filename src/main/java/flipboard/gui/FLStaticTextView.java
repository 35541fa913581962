/*
 * Breaks its text into lines itself during onMeasure (buildLines) and onDraw only draws the stored
 * lines, so every change of text, size or blocked area calls requestLayout to rebuild them. Three
 * parallel lists hold, for each line, its text, its left offset and where it starts in the full
 * text; the ellipsis step uses that start to take all remaining text. Lines break at spaces, or
 * anywhere for CJK language tags, and newlines always start a new line.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;

/**
 * Multi-line text drawn by hand so that a corner can be kept free (setBlockedArea): lines beside
 * the blocked area are shorter, the rest use the full width. Lines that do not fit the height
 * given by the parent are dropped and the last shown line ends in an ellipsis.
 */
public class FLStaticTextView extends View implements FLTextIntf {

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence text = "";
    private String language;
    private FLStaticTextView$BlockType blockType;
    private int blockLineWidth;
    private int blockHeight;
    /**
     * lines, lineOffsets and lineStarts always have the same size; entry i of each describes line
     * i.
     */
    private final List<CharSequence> lines = new ArrayList<>();
    private final List<Integer> lineOffsets = new ArrayList<>();
    private final List<Integer> lineStarts = new ArrayList<>();

    public FLStaticTextView(Context context) {
        super(context);
        init(context, null);
    }

    public FLStaticTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FLStaticTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        AndroidUtil.setupPaint(paint);
        paint.setTypeface(FlipboardManager.instance.getTypeface(FLTextView.fontName(context, attrs)));
        paint.setColor(0xff000000);
        // Defaults of 14sp and black, replaced below by textSize and textColor from XML when
        // present.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
        if (attrs != null) {
            // indices follow the ascending attribute ids, as obtainStyledAttributes needs
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text});
            paint.setTextSize(a.getDimension(0, paint.getTextSize()));
            paint.setColor(a.getColor(1, paint.getColor()));
            CharSequence xmlText = a.getText(2);
            if (xmlText != null) {
                text = xmlText;
            }
            a.recycle();
        }
    }

    @Override
    public void setText(CharSequence text) {
        setTextWithLanguage(text, null);
    }

    public void setTextWithLanguage(CharSequence text, String language) {
        this.text = text == null ? "" : text;
        this.language = language;
        requestLayout();
        invalidate();
    }

    public CharSequence getText() {
        return text;
    }

    @Override
    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setTextSize(int unit, float size) {
        paint.setTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    @Override
    public void setTextSizeWithUnit(int unit, int size) {
        setTextSize(unit, size);
    }

    /**
     * Keeps the given corner free of text: lines starting within height of the top are at most
     * lineWidth wide (the rest of the row is the blocked area). A null type clears it.
     */
    public void setBlockedArea(FLStaticTextView$BlockType type, int lineWidth, int height) {
        blockType = type;
        // Negative sizes become 0; a height of 0 blocks no line, as lineWidth needs y below
        // blockHeight.
        blockLineWidth = Math.max(0, lineWidth);
        blockHeight = Math.max(0, height);
        requestLayout();
        invalidate();
    }

    private boolean breaksAnywhere() {
        // Japanese, Chinese and Korean language tags break at any character instead of at spaces.
        return language != null && (language.startsWith("ja") || language.startsWith("zh") || language.startsWith("ko"));
    }

    private int lineHeight() {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Ascent is negative, so e.g. ascent -15 and descent 4 give a 19 pixel line with no extra
        // leading.
        return fm.descent - fm.ascent;
    }

    private void buildLines(int width, int maxHeight) {
        lines.clear();
        lineOffsets.clear();
        lineStarts.clear();
        int lineHeight = lineHeight();
        int y = 0;
        int start = 0;
        int length = text.length();
        while (start < length) {
            // The first line is always kept even when it does not fit, so a view that is too short
            // still shows one ellipsized line.
            if (y + lineHeight > maxHeight && !lines.isEmpty()) {
                // the text does not fit: the last line shown ends with an ellipsis
                int last = lines.size() - 1;
                // y - lineHeight is the top of the last line, so it gets the same width it was
                // laid out with, beside the blocked area or not.
                int lastWidth = lineWidth(width, y - lineHeight);
                CharSequence rest = text.subSequence(lineStarts.get(last), length);
                // Newlines in the remaining text become spaces so the ellipsized tail stays on one
                // line.
                lines.set(last, TextUtils.ellipsize(rest.toString().replace('\n', ' '), paint, lastWidth, TextUtils.TruncateAt.END));
                return;
            }
            int available = lineWidth(width, y);
            int newline = TextUtils.indexOf(text, '\n', start);
            int end = newline >= 0 ? newline : length;
            // Counts how many characters from start, up to the next newline, fit in the available
            // pixels.
            int count = paint.breakText(text, start, end, true, available, null);
            if (count <= 0 && end > start) {
                // not even one character fits: show one anyway so the text moves on
                count = 1;
            }
            int lineEnd = start + count;
            // A line cut mid-paragraph moves back to its last space: "hello world" with room for 8
            // characters stops at index 8 ('r'), backs up to the space at 5 and shows "hello"; a
            // word with no space before it is split where it stopped fitting.
            if (lineEnd < end && !breaksAnywhere()) {
                int space = lineEnd;
                while (space > start && text.charAt(space) != ' ') {
                    space--;
                }
                if (space > start) {
                    lineEnd = space;
                }
            }
            // With a top-left block, shortened lines are pushed right by the blocked width; a
            // top-right block keeps offset 0 and its lines simply end early.
            lineOffsets.add(blockType == FLStaticTextView$BlockType.TOP_LEFT ? width - available : 0);
            lineStarts.add(start);
            lines.add(text.subSequence(start, lineEnd));
            y += lineHeight;
            start = lineEnd;
            // A line ending at a newline consumes it; otherwise spaces at the break are skipped so
            // the next line does not start with them.
            if (start == end && start < length) {
                // skip the line break itself
                start++;
            } else {
                while (start < end && text.charAt(start) == ' ') {
                    start++;
                }
            }
        }
    }

    private int lineWidth(int width, int y) {
        // A line is beside the blocked area when its top is above blockHeight, e.g. lineHeight 19
        // and blockHeight 40 shorten the lines at y 0, 19 and 38.
        if (blockType != null && y < blockHeight) {
            return Math.min(width, blockLineWidth);
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            // Without a width limit the view asks for the width of the whole text on one line,
            // plus padding.
            width = (int) Math.ceil(paint.measureText(text, 0, text.length())) + horizontalPadding;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Unlimited height lets buildLines lay out all the text; otherwise the inner height
        // decides where the ellipsis goes.
        int maxHeight = heightMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(heightMeasureSpec) - verticalPadding;
        buildLines(Math.max(0, width - horizontalPadding), maxHeight);
        int textWidth = 0;
        for (int i = 0; i < lines.size(); i++) {
            CharSequence line = lines.get(i);
            // Widest line including its offset, used to shrink an AT_MOST width down to the text.
            textWidth = Math.max(textWidth, lineOffsets.get(i) + (int) Math.ceil(paint.measureText(line, 0, line.length())));
        }
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, textWidth + horizontalPadding);
        }
        // All built lines plus padding, taken as is only when the height mode is UNSPECIFIED,
        // replaced for EXACTLY and capped for AT_MOST.
        int height = lines.size() * lineHeight() + verticalPadding;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineHeight = lineHeight();
        // The first baseline sits one ascent below the top padding, so the tops of the first
        // line's glyphs touch the padding edge.
        int y = getPaddingTop() - paint.getFontMetricsInt().ascent;
        for (int i = 0; i < lines.size(); i++) {
            CharSequence line = lines.get(i);
            canvas.drawText(line, 0, line.length(), getPaddingLeft() + lineOffsets.get(i), y, paint);
            y += lineHeight;
        }
    }
}
