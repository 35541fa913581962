/*
 * Runs as the task posted by MainActivity.onResume. It clears the user's pending sections, then
 * unloads the items of each of the user's sections except cover stories.
 */
package flipboard.activities;

import flipboard.service.Section;
import flipboard.service.User;

class MainActivity$2 implements Runnable {
  final MainActivity activity;

  MainActivity$2(MainActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    User user = this.activity.flipboardManager.user;
    user.clearPendingSections();
    for (Section section : user.sections) {
      if (!section.isCoverStories()) {
        section.unloadItems();
      }
    }
  }
}
