/*
 * State changer that sets the prominence override type in the user's state data. change() returns
 * false when the user has no state, so nothing is committed.
 */
package flipboard.service;

public class ProminenceOverrideChanger implements User.StateChanger {
	final User user;
	final String prominenceType;

	public ProminenceOverrideChanger(User user, String prominenceType) {
		this.user = user;
		this.prominenceType = prominenceType;
	}

	@Override
	public final boolean change() {
		if (user.userState == null) {
			return false;
		}
		user.userState.state.data.prominenceOverrideType = prominenceType;
		return true;
	}
}
