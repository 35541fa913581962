/*
 * Base for education pages that inflate one shared layout, bind its views, and handle clicks on
 * the background image and the button themselves. Subclasses render the current model in
 * onModelChanged, which runs each time setModel is called.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;
import flipboard.app.R;

public abstract class GenericEducationView<E> extends FrameLayout implements View.OnClickListener {

    public E model;

    public FLTextView titleTextView;
    public FLTextView bodyTextView;
    public FLImageView backgroundImageView;
    public FLButton buttonView;
    public ImageView headerIconView;
    public FrameLayout iconContainerView;

    public GenericEducationView(Context context) {
        this(context, null);
    }

    public GenericEducationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GenericEducationView(Context context, AttributeSet attrs, int defStyle) {
        // Inflation must come before inject, and inject before the listeners, since the fields are
        // null until bound.
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.onboarding_page, this);
        ButterKnife.inject(this);
        backgroundImageView.setOnClickListener(this);
        buttonView.setOnClickListener(this);
    }

    public final void setModel(E model) {
        // The model is stored before the callback so onModelChanged can read it.
        this.model = model;
        onModelChanged();
    }

    protected abstract void onModelChanged();
}
