/*
 * State changer that writes the bug-report email list into the user's state data and clears its
 * unmodified flag. change() returns true even when the user has no state.
 */
package flipboard.service;

import java.util.List;

public class BugReportEmailsChanger implements User.StateChanger {
	final User user;
	final List emails;

	public BugReportEmailsChanger(User user, List emails) {
		this.user = user;
		this.emails = emails;
	}

	@Override
	public final boolean change() {
		if (user.userState != null) {
			user.userState.state.data.emailsForBugReporting = emails;
			user.userState.state.unmodified = false;
		}
		return true;
	}
}
