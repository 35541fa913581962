package flipboard.gui.section;

import flipboard.service.Section;

class SectionFragment$36 implements ContributorsDialog$ContributorChangedListener {
  final SectionFragment this$0;

  SectionFragment$36(SectionFragment this$0) {
    this.this$0 = this$0;
  }

  @Override
  public final void onContributorChanged(Section section) {
    // The cover view may not exist, so it is only refreshed when present.
    if (this$0.coverItemView != null) {
      this$0.coverItemView.update();
    }
  }
}
