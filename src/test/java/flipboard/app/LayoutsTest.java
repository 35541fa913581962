package flipboard.app;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.SettingsActivity;

import static org.junit.Assert.assertEquals;

public class LayoutsTest extends AppTestBase {
    /** Every layout inflates with the view classes it names (the screens' own tests show them in use). */
    @Test
    public void everyLayoutInflates() throws Exception {
        FlipboardActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<String>();
        for (Field f : R.layout.class.getFields()) {
            try {
                inflater.inflate(f.getInt(null), new FrameLayout(activity), true);
            } catch (RuntimeException e) {
                failed.add(f.getName() + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }
}
