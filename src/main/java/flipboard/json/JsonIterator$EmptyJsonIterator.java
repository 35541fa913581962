/*
 * Always empty: hasNext is false and next throws NoSuchElementException, as the Iterator contract
 * asks. Removal is refused, and close has nothing to release.
 */
package flipboard.json;

import java.util.NoSuchElementException;

/**
 * A JsonIterator with no values.
 */
public class JsonIterator$EmptyJsonIterator<T> implements JsonIterator<T> {
    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public T next() {
        throw new NoSuchElementException();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * Holds no source, so calling close any number of times does nothing.
     */
    @Override
    public void close() {
    }
}
