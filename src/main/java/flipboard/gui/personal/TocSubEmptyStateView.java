/*
 * An education view, driven by the TocDrawerListFragment.Filter set as its model, that fills in
 * empty-state texts and a button. The PEOPLE filter gets the people texts; every other filter gets
 * the topics texts. onModelChanged sets the texts and hides the icons, and onClick opens the
 * matching activity. The view must be created with a FlipboardActivity as its context, because
 * onClick casts to it.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.GenericFragmentActivity;
import flipboard.app.R;
import flipboard.gui.GenericEducationView;
import flipboard.service.FlipboardManager;

/**
 * Shown instead of the people or topics list while the user follows none: says so and offers a
 * button to find people or pick topics.
 */
public class TocSubEmptyStateView extends GenericEducationView<TocDrawerListFragment.Filter> {

    public TocSubEmptyStateView(Context context) {
        super(context);
    }

    @Override
    protected void onModelChanged() {
        if (model == TocDrawerListFragment.Filter.PEOPLE) {
            titleTextView.setText(R.string.toc_empty_people_title);
            bodyTextView.setText(R.string.toc_empty_people_body);
            buttonView.setText(R.string.content_guide_menu_users);
        } else {
            titleTextView.setText(R.string.toc_empty_topics_title);
            bodyTextView.setText(R.string.toc_empty_topics_body);
            buttonView.setText(R.string.content_guide_menu_topics);
        }
        // Both icon areas are hidden for every model, so only the title, body and button show.
        headerIconView.setVisibility(View.GONE);
        iconContainerView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Other views of the education layout can report clicks here; only the button acts.
        if (view != buttonView) {
            return;
        }
        FlipboardActivity activity = (FlipboardActivity) getContext();
        if (model == TocDrawerListFragment.Filter.PEOPLE) {
            // For people, the screen is opened for the current user, whose uid goes in the "uid"
            // extra.
            activity.startActivity(GenericFragmentActivity.createIntent(activity, null, 5).putExtra("uid", FlipboardManager.instance.user.uid));
        } else {
            activity.startActivity(GenericFragmentActivity.createIntent(activity, null, 11));
        }
    }
}
