/*
 * Binds views from the image popup layout onto an ImagePopupActivity through ButterKnife: inject
 * looks up the required chrome group and the download view, and reset clears the chrome field
 * again.
 */
package flipboard.activities;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;
import flipboard.app.R;

public class ImagePopupActivity$$ViewInjector implements ButterKnife.Injector<ImagePopupActivity> {
    public void inject(ButterKnife.Finder finder, final ImagePopupActivity target, Object source) {
        target.chrome = (ViewGroup) finder.findRequiredView(source, R.id.chrome, "field 'chrome'");
        View view;
        // findRequiredView throws if the view is absent, and its message includes the description
        // passed here.
        view = finder.findRequiredView(source, R.id.download, "method 'downloadImage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
            }
        });
    }

    public void reset(ImagePopupActivity target) {
        target.chrome = null;
    }
}
