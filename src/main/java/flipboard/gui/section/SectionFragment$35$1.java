package flipboard.gui.section;

class SectionFragment$35$1 implements Runnable {
  final SectionFragment$35 this$1;

  SectionFragment$35$1(SectionFragment$35 this$1) {
    this.this$1 = this$1;
  }
  
  @Override
  public void run() {
    // This runs on the posted task rather than in the observer callback itself.
    this$1.this$0.tryCreateAndInsertAdPage(this$1.this$0.adManager);
  }
}
