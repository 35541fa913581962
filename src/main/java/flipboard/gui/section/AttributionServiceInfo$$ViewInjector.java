/*
 * Binds three views from the inflated layout into AttributionServiceInfo's public fields. inject
 * looks each one up by id as a required view and casts the reason and reply views to FLTextView;
 * reset sets the same three fields back to null.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class AttributionServiceInfo$$ViewInjector implements ButterKnife.Injector<flipboard.gui.section.AttributionServiceInfo> {
  public void inject(ButterKnife.Finder finder, final flipboard.gui.section.AttributionServiceInfo target, Object source) {
    View view;
    // The description string names the target field, so ButterKnife can name it in the error it
    // raises when the id is missing.
    view = finder.findRequiredView(source, R.id.attribution_reason, "field 'reasonTextField'");
    target.reasonTextField = (flipboard.gui.FLTextView) view;
    view = finder.findRequiredView(source, R.id.attribution_reason_divider, "field 'reasonDivider'");
    target.reasonDivider = view;
    view = finder.findRequiredView(source, R.id.attribution_reply, "field 'reply'");
    target.reply = (flipboard.gui.FLTextView) view;
  }
  public void reset(flipboard.gui.section.AttributionServiceInfo target) {
    target.reasonTextField = null;
    target.reasonDivider = null;
    target.reply = null;
  }
}
