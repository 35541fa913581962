/*
 * Resets a section on AsyncTask's background thread, then on the main thread offers a dialog
 * asking the user to log in again to the service named by serviceName. The service's config name
 * fills the dialog's title and message, and ReloginDialogListener handles its buttons.
 */
package flipboard.service;

import android.os.AsyncTask;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.ConfigService;
import flipboard.util.Format;

class ReloginTask extends AsyncTask {
	final User.SectionObserver observer;
	final Section section;
	final Object serviceName;

	ReloginTask(User.SectionObserver observer, Section section, Object serviceName) {
		this.observer = observer;
		this.section = section;
		this.serviceName = serviceName;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		if (section != null)
			section.reset();
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		FlipboardManager manager = observer.user.manager;
		String name = (String) serviceName;
		// reloginShown is set before the foreground check, so when no activity is in the
		// foreground the prompt is skipped and is not offered again while the flag stays set.
		if (name != null && !manager.reloginShown) {
			ConfigService configService = manager.getConfigService(name);
			manager.reloginShown = true;
			FlipboardActivity activity = manager.currentActivity;
			if (activity != null && activity.foreground) {
				FLAlertDialogFragment dialog = new FLAlertDialogFragment();
				dialog.title = Format.format(manager.appContext.getString(R.string.relogin_title_format), new Object[]{
						configService.getName()
				});
				dialog.message = Format.format(manager.appContext.getString(R.string.relogin_message_format), new Object[]{
						configService.getName()
				});
				dialog.setNegativeButton(R.string.cancel);
				dialog.setPositiveButton(R.string.ok);
				dialog.listener = new ReloginDialogListener(manager, name, activity);
				dialog.show(activity.getSupportFragmentManager(), "relogin");
			}
		}
	}
}
