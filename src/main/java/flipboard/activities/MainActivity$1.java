/*
 * Reacts to the main tab pager. It logs usage events when the search or table-of-contents tab is
 * entered. It ends the home feed session, and may complete first-launch onboarding, when the user
 * leaves the home tab. It starts that session whenever the pager rests on the home tab. The first
 * time the pager rests there, it shows one onboarding item chosen by experiment (the welcome
 * dialog, a delayed first-launch toast, or tab hints) and then sets the activity's welcomeShown
 * flag so later rests skip this. lastState carries the previously selected position between calls.
 */
package flipboard.activities;

import android.view.View;
import android.widget.TextView;

import flipboard.abtest.testcase.BundledHomeFeedDialogExperiment;
import flipboard.abtest.testcase.BundledHomeFeedDialogExperiment.TestGroup;
import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.HomeFeedFirstLaunchWelcomeDialogFragment;
import flipboard.gui.HomeFeedFirstLaunchWelcomeDialogFragment$1;
import flipboard.gui.HomeFeedFirstLaunchWelcomeDialogFragment$2;
import flipboard.gui.HomeFeedFirstLaunchWelcomeDialogFragment$Flavor;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.tabs.SlidingTabLayout$OnPageChangeListener;
import flipboard.io.UsageManagerV1;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.usage.UsageEvent$SectionNavFrom;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;

class MainActivity$1 extends SlidingTabLayout$OnPageChangeListener {
  final MainActivity activity;

  MainActivity$1(MainActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onTabClicked(int position)
  {
    // The page change that follows a tab tap calls onPageSelected, which updates lastState and
    // usage events as for a swipe; the base method does nothing.
    super.onPageSelected(position);
    // Tapping the home tab at position 0 also scrolls the home feed back to its top.
    if (position == 0) {
      ((SectionFragment)this.activity.tabAdapter.getFragment(0)).onBackToTopClicked(null);
    }
  }
  
  @Override
  public final void onPageSelected(int position)
  {
    // Position 2 is logged as entering search and position 1 as entering the table of contents;
    // other positions log nothing here.
    if (position == 2)
    {
      UsageManagerV1.instance.logEventLocally("searchTabShown");
      new UsageEvent(UsageEvent$EventAction.enter, UsageEvent$EventCategory.search).submit();
    }
    else if (position == 1)
    {
      new UsageEvent(UsageEvent$EventAction.enter, UsageEvent$EventCategory.toc).submit();
    }
    // Runs only when leaving the home tab. For example, lastState 0 with position 2 ends the home
    // session, while 0 followed by 0 does not.
    if ((this.lastState == 0) && (position != this.lastState))
    {
      SectionFragment sectionFragment = (SectionFragment)this.activity.tabAdapter.getFragment(0);
      if (sectionFragment != null)
      {
        // Onboarding counts as finished only when the user leaves the home feed while it is still
        // on its first page, index 0.
        if (sectionFragment.getCurrentPageIndex() == 0) {
          BundledHomeFeedOnboarding.completeFirstLaunch();
        }
        sectionFragment.endSession(UsageEvent$SectionNavFrom.tab);
      }
    }
    // Stored after the checks above, so that they compare against the previous position.
    this.lastState = position;
  }
  
  @Override
  public final void onPageScrollStateChanged(int state) {}
  
  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
    // Called for each scroll step; only a rest exactly on the home tab passes, that is position 0
    // with offset 0.
    if ((positionOffset == 0.0F) && (position == 0))
    {
      UsageManagerV1.instance.logEventLocally("homeFeedTabShown");
      SectionFragment sectionFragment = (SectionFragment)this.activity.tabAdapter.getFragment(position);
      sectionFragment.startSession();
      // welcomeShown limits the onboarding branch below to the first such rest per activity
      // instance; the flag is set after whichever of the three choices ran.
      if (!this.activity.welcomeShown)
      {
        if (BundledHomeFeedDialogExperiment.shouldDisplayDialog())
        {
          TestGroup group = BundledHomeFeedDialogExperiment.getTestGroup();
          // The dialog is set up field by field: its activity, its flavor, cancelable by back and
          // by outside touch, then the content view built below.
          HomeFeedFirstLaunchWelcomeDialogFragment fragment = new HomeFeedFirstLaunchWelcomeDialogFragment();
          MainActivity mainActivity = this.activity;
          HomeFeedFirstLaunchWelcomeDialogFragment$Flavor flavor = BundledHomeFeedDialogExperiment.getFlavor(group);
          fragment.activity = mainActivity;
          fragment.flavor = flavor;
          fragment.setCancelable(true);
          fragment.cancelOnTouchOutside = true;
          View contentView = View.inflate(mainActivity, R.layout.home_feed_welcome_dialog, null);
          TextView termsView = (TextView) contentView.findViewById(R.id.welcome_terms);
          String termsOfUseUrl = FlipboardManager.instance.getConfigSetting().TermsOfUseURLString;
          String privacyPolicyUrl = FlipboardManager.instance.getConfigSetting().PrivacyPolicyURLString;
          // The terms text is filled with the terms and privacy URLs from the config settings and
          // linkified, so both links can be tapped.
          AndroidUtil.setLinkifiedText(termsView, Format.format(mainActivity.getString(R.string.terms_and_privacy_format), termsOfUseUrl, privacyPolicyUrl));
          View proceedButton = null;
          // PROCEED_TO_FEED uses the primary button to proceed and hides the secondary one.
          // PROCEED_TO_TOPICS relabels the primary button to choose topics, gives it its own
          // listener, and proceeds through the secondary button.
          switch (fragment.flavor)
          {
            case PROCEED_TO_FEED:
              proceedButton = contentView.findViewById(R.id.welcome_primary_button);
              contentView.findViewById(R.id.welcome_secondary_button).setVisibility(View.GONE);
              break;
            case PROCEED_TO_TOPICS:
            {
              proceedButton = contentView.findViewById(R.id.welcome_secondary_button);
              FLButton button = (FLButton) contentView.findViewById(R.id.welcome_primary_button);
              button.setText(fragment.activity.getString(R.string.welcome_choose_topics));
              button.setOnClickListener(new HomeFeedFirstLaunchWelcomeDialogFragment$1(fragment));
              break;
            }
            default:
              break;
          }
          proceedButton.setOnClickListener(new HomeFeedFirstLaunchWelcomeDialogFragment$2(fragment));
          fragment.contentView = contentView;
          fragment.show(mainActivity, "welcomeDialog");
        }
        else if (BundledHomeFeedOnboarding.isFirstLaunch())
        {
          // On first launch without the dialog, the toast task is posted to FlipboardManager to
          // run after 1000 ms.
          FlipboardManager.instance.postDelayed(1000L, new MainActivity$1$1(this));
        }
        else
        {
          // The hints are anchored to the tab views at positions 0 and 2; MainActivity removes the
          // same two hint ids in onDestroy.
          HintManager.instance.showHint(this.activity.tabLayout.getTabView(0), "homeTabHint");
          HintManager.instance.showHint(this.activity.tabLayout.getTabView(2), "searchTabHint");
        }
        this.activity.welcomeShown = true;
      }
    }
  }
}
