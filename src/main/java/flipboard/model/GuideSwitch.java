/*
 * Content drawer list item whose title is a localized format string filled with the current user's
 * display name and whose description is another localized string; getItemType reports 10.
 */
package flipboard.model;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.Format;

public class GuideSwitch extends ContentDrawerListItemBase {
    public GuideSwitch() {
        title = Format.format(FlipboardApplication.instance.getString(R.string.social_viewmode_switch_title),
                FlipboardManager.instance.user.displayName);
        description = FlipboardApplication.instance.getString(R.string.social_viewmode_switch_description);
    }
    @Override
    public int getItemType() {
        return 10;
    }
}
