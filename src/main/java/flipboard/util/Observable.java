/*
 * Copy-on-write observer list: changes, made under the object's lock, publish a new array, and
 * notification iterates a snapshot without locking. Subclasses and Observable$Proxy choose the
 * sender through getSender.
 */
package flipboard.util;

import java.util.Arrays;

/**
 * Keeps a list of observers and sends them messages. The observer array is replaced on every change,
 * so it can be read and iterated without holding a lock.
 */
public class Observable<S, M, A> {
    /**
     * Shared by every instance because the arrays are replaced, never written.
     */
    private static final Observer[] NO_OBSERVERS = new Observer[0];

    protected Observer<S, M, A>[] observers = NO_OBSERVERS;

    /**
     * The sender passed to the observers; an Observable is its own sender.
     */
    @SuppressWarnings("unchecked")
    protected S getSender() {
        return (S) this;
    }

    public void addObserver(Observer<S, M, A> observer) {
        // The add and remove methods are aliases with the narrower type parameters.
        registerObserver(observer);
    }

    public void removeObserver(Observer<S, M, A> observer) {
        unregisterObserver(observer);
    }

    /**
     * Adds an observer; one that is already registered is not added again.
     */
    @SuppressWarnings("unchecked")
    public synchronized void registerObserver(Observer<? super S, ? super M, ? super A> observer) {
        if (observer == null) {
            return;
        }
        for (Observer<S, M, A> o : observers) {
            // Identity, not equals, decides duplicates; null observers are ignored above.
            if (o == observer) {
                return;
            }
        }
        Observer<S, M, A>[] newObservers = Arrays.copyOf(observers, observers.length + 1);
        newObservers[observers.length] = (Observer<S, M, A>) observer;
        observers = newObservers;
    }

    @SuppressWarnings("unchecked")
    public synchronized void unregisterObserver(Observer<? super S, ? super M, ? super A> observer) {
        for (int i = 0; i < observers.length; i++) {
            if (observers[i] == observer) {
                // Only the first identical entry is removed, by copying around it: taking index 1
                // from [a, b, c] gives [a, c]; an absent observer changes nothing.
                Observer<S, M, A>[] newObservers = new Observer[observers.length - 1];
                System.arraycopy(observers, 0, newObservers, 0, i);
                System.arraycopy(observers, i + 1, newObservers, i, observers.length - i - 1);
                observers = newObservers;
                return;
            }
        }
    }

    public boolean hasObservers() {
        return observers.length > 0;
    }

    /**
     * Sends the message to every observer registered when the call starts. An observer may add or
     * remove observers while it is notified.
     */
    public void notifyObservers(M message, A arg) {
        // Read once, so observers added or removed during this round take effect only on the next
        // notification.
        Observer<S, M, A>[] current = observers;
        S sender = getSender();
        for (Observer<S, M, A> observer : current) {
            observer.notify(sender, message, arg);
        }
    }
}
