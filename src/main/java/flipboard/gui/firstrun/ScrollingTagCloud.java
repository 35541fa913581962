/*
 * Draws the first-launch topic titles as centred text rows that scroll upward without end over a
 * solid background. The constructor collects the titles of the three topic tranches in order.
 * onDraw wraps them into rows whenever the width changes, derives an offset from the time since
 * the view was attached, and repeats the whole block of rows to fill the height. Each draw
 * requests the next animation frame, so the view redraws every frame while it is shown.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;

import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.FirstLaunchTopicInfo$TopicInfo;
import flipboard.service.FlipboardManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Demo-mode first page: the first-launch topic names laid out in rows that scroll slowly upwards
 * without end.
 */
public class ScrollingTagCloud extends View {

    /**
     * Scroll speed in dp per second; at density 2 the cloud moves 40 px per second.
     */
    static final float SPEED_DP_PER_SECOND = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> tags = new ArrayList<>();
    private final List<List<String>> rows = new ArrayList<>();
    /**
     * Row height is 1.6 times the font's line spacing.
     */
    private final float rowHeight;
    private final float spacing;
    private final float speed;
    private long startTime;
    /**
     * Width the rows were wrapped for. It is 0 until the first wrap, so a view that is 0 wide
     * skips wrapping and draws no rows.
     */
    private int laidOutWidth;

    public ScrollingTagCloud(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, getResources().getDisplayMetrics()));
        paint.setTypeface(FlipboardManager.instance.getTypeface("normal"));
        paint.setColor(0xffffffff);
        rowHeight = paint.getFontSpacing() * 1.6f;
        spacing = 16 * density;
        speed = SPEED_DP_PER_SECOND * density;
        setBackgroundColor(0xff222222);
        // If loading the topic info throws or returns null, tags stays empty and only the
        // background is drawn.
        try {
            FirstLaunchTopicInfo info = FlipboardManager.instance.getFirstLaunchTopicInfo();
            if (info != null) {
                addTags(info.alwaysFirstTrancheTopics);
                addTags(info.secondTrancheTopics);
                addTags(info.thirdTrancheTopics);
            }
        } catch (IOException e) {
            // without topic data the cloud stays empty
        }
    }

    private void addTags(List<FirstLaunchTopicInfo$TopicInfo> topics) {
        if (topics != null) {
            for (FirstLaunchTopicInfo$TopicInfo topic : topics) {
                // Topics without a title are skipped.
                if (topic.sectionTitle != null) {
                    tags.add(topic.sectionTitle);
                }
            }
        }
    }

    private void layoutRows(int width) {
        rows.clear();
        List<String> row = new ArrayList<>();
        float used = 0;
        for (String tag : tags) {
            float tagWidth = paint.measureText(tag) + spacing;
            // Greedy wrap: a tag joins the current row unless it would overflow and the row
            // already holds something, so a tag wider than the view gets a row to itself. Example:
            // at width 300 with tags 100 px wide and 16 px spacing, two tags fit (232), and a
            // third would reach 348, so it starts a new row.
            if (!row.isEmpty() && used + tagWidth > width) {
                rows.add(row);
                row = new ArrayList<>();
                used = 0;
            }
            row.add(tag);
            used += tagWidth;
        }
        if (!row.isEmpty()) {
            rows.add(row);
        }
        laidOutWidth = width;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Scrolling restarts from the top each time the view is attached.
        startTime = SystemClock.uptimeMillis();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (laidOutWidth != getWidth()) {
            layoutRows(getWidth());
        }
        if (rows.isEmpty()) {
            return;
        }
        float cloudHeight = rows.size() * rowHeight;
        // Example: at 40 px per second for 10 s the distance is 400, and with 5 rows of 56 px
        // (280) the offset is 120.
        float offset = ((SystemClock.uptimeMillis() - startTime) / 1000f * speed) % cloudHeight;
        // the cloud is drawn as often as needed to fill the view, moving up by offset
        for (float top = -offset; top < getHeight(); top += cloudHeight) {
            for (int i = 0; i < rows.size(); i++) {
                // y is the text baseline at the bottom of row i; rows lying wholly above or below
                // the view are skipped.
                float y = top + i * rowHeight + rowHeight;
                if (y < 0 || y - rowHeight > getHeight()) {
                    continue;
                }
                List<String> row = rows.get(i);
                float rowWidth = 0;
                for (String tag : row) {
                    rowWidth += paint.measureText(tag) + spacing;
                }
                // The row width includes one trailing spacing, which is added back here so that
                // the text itself is centred.
                float x = (getWidth() - rowWidth + spacing) / 2;
                for (String tag : row) {
                    // Odd rows are drawn at 170 of 255 alpha, about two thirds opacity.
                    paint.setAlpha(i % 2 == 0 ? 255 : 170);
                    canvas.drawText(tag, x, y, paint);
                    x += paint.measureText(tag) + spacing;
                }
            }
        }
        postInvalidateOnAnimation();
    }
}
