/*
 * Used by composition: the holder creates one with itself as sender, and the getSender override
 * passes that holder to observers.
 */
package flipboard.util;

/**
 * An Observable kept by an object that does not extend Observable itself; the observers get that
 * object as the sender.
 */
public class Observable$Proxy<S, M, A> extends Observable<S, M, A> {
    private final S sender;

    public Observable$Proxy(S sender) {
        this.sender = sender;
    }

    @Override
    protected S getSender() {
        return sender;
    }
}
