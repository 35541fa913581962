/*
 * A LinearLayout header that hands out its action bar, which ButterKnife injects from the inflated
 * children. getView returns the header itself.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import flipboard.gui.actionbar.FLActionBar;
import flipboard.service.Section;

public class SectionHeaderView extends LinearLayout {

	/**
	 * Set by the generated view injector and cleared by its reset; it stays null until inflation
	 * finishes.
	 */
	FLActionBar actionBar;

	public SectionHeaderView(Context context) {
		super(context);
	}

	public SectionHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SectionHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Injection runs after super.onFinishInflate, once the child views exist, so getActionBar
		// returns null when called before this point.
		ButterKnife.inject(this);
	}

	public void setItem(Section section) {

	}

	public View getView() {
		return this;
	}

	public FLActionBar getActionBar() {
		return actionBar;
	}
}
