package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.service.FLAdManager;
import flipboard.service.FLAdManager$Message;
import flipboard.util.Log;
import flipboard.util.Observer;

class SectionFragment$35 implements Observer {
  final SectionFragment fragment;

  SectionFragment$35(SectionFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void notify(Object observable, Object message, Object arg) {
    // Only AD_RECEIVED is handled, and every other message is ignored.
    switch ((FLAdManager$Message) message) {
    case AD_RECEIVED:
      final Ad ad = (Ad) arg;
      // log arguments are built, but nothing is logged
      final Log log = FLAdManager.log;
      final Object[] logArgs = new Object[1];
      logArgs[0] = ad.min_pages_before_shown;
      // Inserting the ad page is posted through the manager instead of being done inside notify.
      fragment.flipboardManager.post(new SectionFragment$35$1(this));
      break;

    default:
      break;
    }
  }
}
