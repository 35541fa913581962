/*
 * Listens for ad manager messages. On AD_RECEIVED it posts the ad page insertion through
 * flipboardManager rather than running it inside notify, and it ignores every other message.
 */
package flipboard.gui.section;

import flipboard.service.FLAdManager$Message;
import flipboard.util.Observer;

class SectionFragment$35 implements Observer {
  final SectionFragment fragment;

  SectionFragment$35(SectionFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void notify(Object observable, Object message, Object arg) {
    switch ((FLAdManager$Message) message) {
    case AD_RECEIVED:
      fragment.flipboardManager.post(new SectionFragment$35$1(this));
      break;

    default:
      break;
    }
  }
}
