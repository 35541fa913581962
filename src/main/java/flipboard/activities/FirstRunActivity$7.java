/*
 * TOC build observer for the activity. An error clears accountSyncPending so usage events resume,
 * and completion logs the first-run exit with the sign-in state captured when the build began.
 */
package flipboard.activities;

import flipboard.util.TOCBuilder$TOCBuilderObserver;

class FirstRunActivity$7 extends TOCBuilder$TOCBuilderObserver {
    final FirstRunActivity activity;
    final boolean signedIn;

    FirstRunActivity$7(FirstRunActivity firstRunActivity, FlipboardActivity flipboardActivity, boolean signedIn) {
        super(flipboardActivity);
        this.activity = firstRunActivity;
        this.signedIn = signedIn;
    }

    @Override
    public final void onError() {
        super.onError();
        this.activity.accountSyncPending = false;
    }

    @Override
    public final void onComplete() {
        super.onComplete();
        this.activity.recordFirstRunExit(this.signedIn);
    }
}
