/*
 * Rebuilds the profile content. It asks the fragment for a new content view and makes it the only
 * child of contentContainer.
 */
package flipboard.gui.section;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

class ProfileFragmentScrolling$1 implements Runnable {
        final ProfileFragmentScrolling fragment;


        ProfileFragmentScrolling$1(ProfileFragmentScrolling fragment) {
            this.fragment = fragment;
        }

        public void run() {
            FragmentActivity activity = this.fragment.getActivity();
            // Skipped when the fragment is detached, because the inflater needs the activity as
            // its context.
            if(activity != null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                View view = this.fragment.createContentView(inflater, this.fragment.contentContainer);
                // The new view is inflated before the old children are cleared, so the container
                // is never left empty halfway through.
                this.fragment.contentContainer.removeAllViews();
                this.fragment.contentContainer.addView(view);
            }
        }
    }
