/*
 * Binds the six views of a GenericEducationView from the inflated layout by id and clears them
 * again on reset. The injector is looked up and run by ButterKnife.inject.
 */
package flipboard.gui;

import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;
import flipboard.app.R;

public class GenericEducationView$$ViewInjector implements ButterKnife.Injector<GenericEducationView> {
    /**
     * findRequiredView fails with an error naming the field if an id is absent. Because of that,
     * the constructor of GenericEducationView can use these fields right after inject.
     */
    public void inject(ButterKnife.Finder finder, final GenericEducationView target, Object source) {
        target.titleTextView = (FLTextView) finder.findRequiredView(source, R.id.educationTitle, "field 'titleTextView'");
        target.bodyTextView = (FLTextView) finder.findRequiredView(source, R.id.educationBody, "field 'bodyTextView'");
        target.backgroundImageView = (FLImageView) finder.findRequiredView(source, R.id.educationBackgroundImage, "field 'backgroundImageView'");
        target.buttonView = (FLButton) finder.findRequiredView(source, R.id.cta, "field 'buttonView'");
        target.headerIconView = (ImageView) finder.findRequiredView(source, R.id.headerIcon, "field 'headerIconView'");
        target.iconContainerView = (FrameLayout) finder.findRequiredView(source, R.id.educationIconContainer, "field 'iconContainerView'");
    }

    /**
     * Nulls every bound field so the target no longer holds the views.
     */
    public void reset(GenericEducationView target) {
        target.titleTextView = null;
        target.bodyTextView = null;
        target.backgroundImageView = null;
        target.buttonView = null;
        target.headerIconView = null;
        target.iconContainerView = null;
    }
}
