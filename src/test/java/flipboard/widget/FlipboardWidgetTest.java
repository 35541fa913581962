/*
 * Exercises the medium home-screen widget through Robolectric's widget shadow. Widgets are created
 * at 250 by 250, update-service starts are run by hand until the widget shows what is awaited, and
 * taps are turned into the activity intents they start. One test goes from the launch message
 * before sign-in to a cover story that opens in DetailActivity and a refresh that brings another
 * story. The other test checks that two widgets each flip their own story after the manager ends.
 */
package flipboard.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import flipboard.activities.DetailActivity;
import flipboard.activities.FlipItActivity;
import flipboard.activities.LaunchActivity;
import flipboard.app.AppTestBase;
import flipboard.app.R;
import flipboard.service.Section;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class FlipboardWidgetTest extends AppTestBase {
    @Test
    public void widgetShowsACoverStoryThatOpensOnTap() {
        // Called for its side effects only; the app is not signed in yet.
        manager();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(app());
        final ShadowAppWidgetManager widgets = shadowOf(appWidgetManager);
        // Returns the new widget's id, which is used for every later lookup of its view.
        final int id = widgets.createWidget(FlipboardWidgetMedium.class, R.layout.widget_base_medium);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 250);
        appWidgetManager.updateAppWidgetOptions(id, options);

        // before first run the widget invites to start the app
        showWidget("launch views", new Condition() {
            public boolean holds() {
                return widgets.getViewFor(id).findViewById(R.id.magMessageLayout).getVisibility() == View.VISIBLE;
            }
        });
        // Before sign-in, a tap on the top bar starts LaunchActivity.
        assertEquals(LaunchActivity.class.getName(), tap(widgets.getViewFor(id).findViewById(R.id.widget_top_bar)).getComponent().getClassName());

        signIn("ada@reader.example", "ada-reads-42");
        final Section cover = manager().user.coverStoriesSection;
        // The widget is expected to show one of the cover stories fetched here.
        cover.fetchNew(true, null, null);
        showWidget("a cover story", new Condition() {
            public boolean holds() {
                TextView title = (TextView) widgets.getViewFor(id).findViewById(R.id.articleTitle);
                return title != null && title.getText().length() > 0;
            }
        });
        // Read once a title is shown; the title is kept to tell the next story apart from this
        // one.
        final View view = widgets.getViewFor(id);
        final String title = ((TextView) view.findViewById(R.id.articleTitle)).getText().toString();
        Intent open = tap(view.findViewById(R.id.widget_top_bar));
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        // The intent names the section by remoteid in sid and the item by id in
        // extra_current_item; the item found by that id must have the shown title.
        assertEquals(cover.tocSection.remoteid, open.getStringExtra("sid"));
        assertEquals(title, cover.findItemById(open.getStringExtra("extra_current_item")).title);

        // the refresh button brings the next story
        view.findViewById(R.id.refreshButton).performClick();
        showWidget("the next story", new Condition() {
            public boolean holds() {
                TextView shown = (TextView) widgets.getViewFor(id).findViewById(R.id.articleTitle);
                // Requires a title that is non-empty and differs from the first one.
                return shown.getText().length() > 0 && !title.equals(shown.getText().toString());
            }
        });
    }

    @Test
    public void eachWidgetsFlipItButtonFlipsItsOwnStory() {
        signIn("ada@reader.example", "ada-reads-42");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(app());
        final ShadowAppWidgetManager widgets = shadowOf(appWidgetManager);
        final int[] ids = {widgets.createWidget(FlipboardWidgetMedium.class, R.layout.widget_base_medium),
                widgets.createWidget(FlipboardWidgetMedium.class, R.layout.widget_base_medium)};
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 250);
        for (int id : ids) {
            appWidgetManager.updateAppWidgetOptions(id, options);
        }
        // Both widgets draw from this one fetch of cover stories.
        manager().user.coverStoriesSection.fetchNew(true, null, null);
        showWidget("a story with a flip-it button on both widgets", new Condition() {
            public boolean holds() {
                for (int id : ids) {
                    TextView title = (TextView) widgets.getViewFor(id).findViewById(R.id.articleTitle);
                    // A widget is not ready until its title is non-empty and magMessage, which is
                    // tapped below as the flip-it button, is visible.
                    if (title == null || title.getText().length() == 0 || widgets.getViewFor(id).findViewById(R.id.magMessage).getVisibility() != View.VISIBLE) {
                        return false;
                    }
                }
                return true;
            }
        });
        endManager(); // the widgets' updates in progress run out: each widget keeps the story it shows
        for (int id : ids) {
            View view = widgets.getViewFor(id);
            Intent flip = tap(view.findViewById(R.id.magMessage));
            assertEquals(FlipItActivity.class.getName(), flip.getComponent().getClassName());
            // The flip intent's reference title matches the title of the same widget, so neither
            // widget flips the other's story.
            assertEquals(((TextView) view.findViewById(R.id.articleTitle)).getText().toString(), flip.getStringExtra("flipboard.extra.reference.title"));
        }
    }

    /**
     * Runs the update service for each start the medium widget asks for, until it shows what is
     * awaited. (Robolectric hands a broadcast addressed to one provider to every receiver whose
     * filter takes its action, so the small provider's starts are left out, as on Android.)
     */
    private void showWidget(String what, final Condition shown) {
        waitFor(what, new Condition() {
            public boolean holds() {
                // getNextStartedService takes one recorded start per call, so each poll runs at
                // most one update.
                Intent started = shadowOf(app()).getNextStartedService();
                if (started != null && FlipboardWidgetMedium.class.getName().equals(started.getStringExtra("widget"))) {
                    // Builds a fresh service for the start, creates it and runs onStartCommand
                    // with flags 0 and start id 1.
                    Robolectric.buildService(FlipboardWidget$UpdateService.class, started).create().startCommand(0, 1);
                }
                // Checked after running the start, so the condition sees that update's result in
                // the same poll.
                return shown.holds();
            }
        });
    }

    private Intent tap(View view) {
        view.performClick();
        // Runs what the click posted on the main looper, so any activity start it schedules is
        // recorded before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(app()).getNextStartedActivity();
        // Fails the test if the tap started no activity.
        assertNotNull(next);
        return next;
    }
}
