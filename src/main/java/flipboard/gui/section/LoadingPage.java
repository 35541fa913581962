/*
 * A section page that holds one centered box with a spinner above a message. The three state
 * methods each set the loading flag, the spinner's visibility and the message together, so the
 * flag always matches what the page shows. setup runs the base setup and then finishSetup.
 */
package flipboard.gui.section;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.service.Section;

/**
 * The page shown while a section has no pages yet: a spinner and a loading text, replaced by an
 * empty-section text once loading ends without content.
 */
public class LoadingPage extends SectionPage {
    final ProgressBar spinner;
    final TextView messageView;
    /**
     * True only between startLoading and the next onLoadFinished or setNoContent call.
     */
    boolean loading;

    public LoadingPage(Context context, Section section) {
        super(context, null, section);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        // A new ProgressBar is visible, so the spinner shows from the start while the message
        // stays empty until startLoading.
        spinner = new ProgressBar(context);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        box.addView(spinner);
        box.addView(messageView);
        // The box is the page's only item view and fills the page's content area.
        addItemView(box);
        setSectionHeader(section);
    }

    /**
     * Shows the spinner and the loading text.
     */
    public void startLoading() {
        loading = true;
        spinner.setVisibility(View.VISIBLE);
        messageView.setText(R.string.loading_text);
    }

    public void onLoadFinished() {
        loading = false;
        spinner.setVisibility(View.GONE);
        // Clears the message and hides the spinner, which leaves the page blank rather than
        // showing the empty-section text.
        messageView.setText("");
    }

    public void setNoContent() {
        loading = false;
        spinner.setVisibility(View.GONE);
        messageView.setText(R.string.section_no_content);
    }

    @Override
    public void setup() {
        // The base setup runs before finishSetup, so finishSetup sees the page after the base
        // class has set it up.
        super.setup();
        finishSetup();
    }
}
