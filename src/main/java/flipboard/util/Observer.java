/*
 * Callback of Observable; notify runs on the thread that calls notifyObservers.
 */
package flipboard.util;

/**
 * Receives the messages of an Observable: the sender, the message and an argument.
 */
public interface Observer<S, M, A> {
    void notify(S sender, M message, A arg);
}
