package flipboard.gui.section;

import flipboard.service.Section;

/**
 * Registered as a contributors-dialog listener; it only refreshes the cover item view, and skips
 * that when the fragment has none.
 */
class SectionFragment$36 implements ContributorsDialog$ContributorChangedListener {
  final SectionFragment fragment;

  SectionFragment$36(SectionFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onContributorChanged(Section section) {
    if (fragment.coverItemView != null) {
      fragment.coverItemView.update();
    }
  }
}
