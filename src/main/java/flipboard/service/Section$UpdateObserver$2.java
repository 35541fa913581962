/*
 * Posted by notifyEndUpdate with a 500 ms delay in developer mode when duplicates are found. It
 * saves the IllegalStateException through the HockeyApp ExceptionHandler, with a listener that
 * describes the duplicates, the request entry and the debug log.
 */
package flipboard.service;

import android.util.SparseArray;

import flipboard.model.RequestLogEntry;

import net.hockeyapp.android.ExceptionHandler;

class Section$UpdateObserver$2 implements Runnable {

    final Section$UpdateObserver observer;

    final Exception exception;

    final SparseArray duplicates;

    final RequestLogEntry entry;

    Section$UpdateObserver$2(Section$UpdateObserver observer, Exception exception, SparseArray duplicates, RequestLogEntry entry) {
        this.observer = observer;
        this.exception = exception;
        this.duplicates = duplicates;
        this.entry = entry;
    }

    @Override
    public void run() {
        ExceptionHandler.saveException(exception, new Section$UpdateObserver$2$1(this));
    }
}
