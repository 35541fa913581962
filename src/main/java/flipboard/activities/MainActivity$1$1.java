/*
 * Shows the home feed toast as the delayed task posted by the page change listener. The text comes
 * from the toast experiment when that experiment picks the alternate toast, and otherwise from a
 * fixed string resource.
 */
package flipboard.activities;

import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.abtest.testcase.BundledHomeFeedToastExperiment;
import flipboard.app.R;

class MainActivity$1$1 implements Runnable {
  final MainActivity$1 pageChangeListener;

  MainActivity$1$1(MainActivity$1 pageChangeListener) {
    this.pageChangeListener = pageChangeListener;
  }
  
  @Override
  public void run()
  {
    // Checked again when the task runs, because onPageSelected may complete first launch during
    // the one-second delay.
    if (BundledHomeFeedOnboarding.isFirstLaunch())
    {
      String toastText;
      if (BundledHomeFeedToastExperiment.shouldShowAlternateToast()) {
        toastText = BundledHomeFeedToastExperiment.getToastText(this.pageChangeListener.activity, BundledHomeFeedToastExperiment.getTestGroup());
      } else {
        toastText = this.pageChangeListener.activity.getString(R.string.home_feed_toast);
      }
      this.pageChangeListener.activity.getToaster().show(0, toastText);
    }
  }
}
