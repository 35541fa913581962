/*
 * Posted from the ad observer; it tries to build and insert an ad page using the fragment's ad
 * manager.
 */
package flipboard.gui.section;

class SectionFragment$35$1 implements Runnable {
  final SectionFragment$35 observer;

  SectionFragment$35$1(SectionFragment$35 observer) {
    this.observer = observer;
  }
  
  @Override
  public void run() {
    observer.fragment.tryCreateAndInsertAdPage(observer.fragment.adManager);
  }
}
