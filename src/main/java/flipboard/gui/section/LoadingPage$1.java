/*
 * Holds its page and calls startLoading on it when run, leaving the choice of thread to whoever
 * runs it.
 */
package flipboard.gui.section;

/**
 * Puts the loading page in its loading state on the UI thread.
 */
class LoadingPage$1 implements Runnable {
    final LoadingPage page;

    LoadingPage$1(LoadingPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        page.startLoading();
    }
}
