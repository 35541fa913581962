/*
 * Logs usage events as the phone first-run pager changes page. Selecting page 0 logs a
 * first-launch enter of the cover page, and any other page logs its exit with success 1. The
 * method records whether the user was signed in at that moment.
 */
package flipboard.activities;

import android.support.v4.view.ViewPager;

import flipboard.gui.firstrun.FirstRunView$PageType;
import flipboard.service.FlipboardManager;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$CommonEventData;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.usage.UsageEvent$MethodEventData;

/**
 * Phone pager: moving on to the topic picker logs the exit of the cover page, and coming back
 * logs its enter. The picker page logs its own events.
 */
class FirstRunActivity$1 implements ViewPager.OnPageChangeListener {
    final FirstRunActivity activity;

    FirstRunActivity$1(FirstRunActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        boolean isNewUser = !FlipboardManager.instance.user.isSignedIn();
        // Example: swiping to page 1 as a signed-out user logs exit, type cover, method new_user
        // and success 1.
        UsageEvent event = new UsageEvent(position == 0 ? UsageEvent$EventAction.enter : UsageEvent$EventAction.exit, UsageEvent$EventCategory.firstlaunch);
        event.set(UsageEvent$CommonEventData.type, FirstRunView$PageType.cover);
        event.set(UsageEvent$CommonEventData.method, isNewUser ? UsageEvent$MethodEventData.new_user : UsageEvent$MethodEventData.existing_user);
        if (position != 0) {
            event.set(UsageEvent$CommonEventData.success, 1);
        }
        event.submit();
    }

    /**
     * Scrolling on its own logs nothing.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
