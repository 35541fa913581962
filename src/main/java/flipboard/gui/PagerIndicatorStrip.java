/*
 * View that draws indicatorCount circles in one row, centered horizontally, using one paint whose
 * color switches for the selected index. The count and selection are clamped so the selected index
 * always lies in 0 to count-1, or is 0 when there are no dots.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots, one per page, with the dot of the selected page drawn darker.
 */
public class PagerIndicatorStrip extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dotRadius;
    private final int dotSpacing;
    private int indicatorCount;
    private int selectedIndex;
    private int color = 0x66000000;
    private int selectedColor = 0xcc000000;

    public PagerIndicatorStrip(Context context) {
        this(context, null);
    }

    public PagerIndicatorStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Rounded to whole pixels, e.g. density 2 gives radius 6 and spacing 16.
        dotRadius = Math.round(3 * density);
        dotSpacing = Math.round(8 * density);
    }

    public void setIndicatorCount(int count) {
        indicatorCount = Math.max(0, count);
        if (selectedIndex >= indicatorCount) {
            selectedIndex = Math.max(0, indicatorCount - 1);
        }
        // The measured width depends on the count, so a new layout pass is needed, not only a
        // redraw.
        requestLayout();
        invalidate();
    }

    public void setSelectedIndex(int index) {
        // With no dots, min gives -1 and max raises it to 0.
        int clamped = Math.max(0, Math.min(index, indicatorCount - 1));
        if (clamped != selectedIndex) {
            selectedIndex = clamped;
            invalidate();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setColors(int color, int selectedColor) {
        this.color = color;
        this.selectedColor = selectedColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // E.g. 3 dots at radius 6 and spacing 16: 36 + 32 = 68 px plus horizontal padding; the
        // height is 6*2 + 16 = 28 px plus vertical padding.
        int width = indicatorCount == 0 ? 0 : indicatorCount * dotRadius * 2 + (indicatorCount - 1) * dotSpacing;
        width += getPaddingLeft() + getPaddingRight();
        int height = dotRadius * 2 + dotSpacing + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (indicatorCount == 0) {
            return;
        }
        int contentWidth = indicatorCount * dotRadius * 2 + (indicatorCount - 1) * dotSpacing;
        // Starts at the first dot's center: for a 100 px width and 68 px of dots, 16 + 6 = 22,
        // then 50 and 78.
        float x = (getWidth() - contentWidth) / 2f + dotRadius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < indicatorCount; i++) {
            paint.setColor(i == selectedIndex ? selectedColor : color);
            canvas.drawCircle(x, y, dotRadius, paint);
            x += dotRadius * 2 + dotSpacing;
        }
    }
}
