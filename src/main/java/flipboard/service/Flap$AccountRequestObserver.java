/*
 * Funnels every failure into notifyErrorCode: generic failures and maintenance both arrive as code
 * 1100 and differ only in their description.
 */
package flipboard.service;

import flipboard.model.UserInfo;

public abstract class Flap$AccountRequestObserver implements Flap$TypedResultObserver<UserInfo> {
    @Override
    public final void notifyFailure(String message) {
        notifyErrorCode(1100, message);
    }

    public void notifyMaintenance() {
        notifyErrorCode(1100, "Down for maintenance");
    }

    public abstract void notifyErrorCode(int errorCode, String description);
}
