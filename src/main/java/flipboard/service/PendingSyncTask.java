/*
 * Sends the user's pending state snapshot if one is set. Otherwise, when this user's uid differs
 * from the manager's current user, it hands this user to replaceUser.
 */
package flipboard.service;

import flipboard.model.UserState;

class PendingSyncTask implements Runnable {
	final User user;

	PendingSyncTask(User user) {
		this.user = user;
	}

	@Override
	public void run() {
		if (user.pendingUserState != null) {
			final UserState state = user.pendingUserState;
			user.sendUserState(state);
		}
		else if (!user.uid.equals(user.manager.user.uid)) {
			user.manager.replaceUser(user);
		}
	}
}
