/*
 * Runnable that calls pickTocItem on its section with a null callback.
 */
package flipboard.service;

public class PickTocItemTask implements Runnable {
	final User user;
	final Section section;

	public PickTocItemTask(User user, final Section section) {
		this.user = user;
		this.section = section;
	}

	@Override
	public void run() {
		section.pickTocItem((Runnable) null);
	}
}
