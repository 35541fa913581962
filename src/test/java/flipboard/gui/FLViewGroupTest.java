package flipboard.gui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FLViewGroupTest {
    private View child(int width, int height, int left, int top, int right, int bottom) {
        View v = new View(RuntimeEnvironment.getApplication());
        MarginLayoutParams lp = new MarginLayoutParams(width, height);
        lp.setMargins(left, top, right, bottom);
        v.setLayoutParams(lp);
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        return v;
    }

    @Test
    public void stacksChildrenWithMarginsAndSkipsGoneOnes() {
        View a = child(40, 30, 10, 5, 20, 7);
        View gone = child(40, 30, 0, 0, 0, 0);
        gone.setVisibility(View.GONE);
        assertEquals(42, FLViewGroup.getTotalChildHeight(a, gone, null));

        assertEquals(42, FLViewGroup.layoutChildFromTop(a, 100, 0, 100, Gravity.CENTER_HORIZONTAL));
        assertEquals(25, a.getLeft());
        assertEquals(105, a.getTop());
        FLViewGroup.layoutChildFromTop(a, 0, 0, 100, Gravity.RIGHT);
        assertEquals(40, a.getLeft());
        assertEquals(0, FLViewGroup.layoutChildFromBottom(gone, 100, 0, 100));
        FLViewGroup.layoutChildFromBottom(a, 100, 0, 100);
        assertEquals(93, a.getBottom());
    }
}
