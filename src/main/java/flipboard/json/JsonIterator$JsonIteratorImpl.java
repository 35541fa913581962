/*
 * Adapts a Jackson MappingIterator to JsonIterator. hasNext and next go straight to the wrapped
 * iterator, remove is refused, and close closes the wrapped iterator.
 */
package flipboard.json;

import com.fasterxml.jackson.databind.MappingIterator;

import java.io.IOException;

/**
 * A JsonIterator over a Jackson MappingIterator. A parse or I/O failure while reading ends the
 * iteration with a RuntimeException from hasNext or next.
 */
public class JsonIterator$JsonIteratorImpl<T> implements JsonIterator<T> {
    private final MappingIterator<T> iterator;

    public JsonIterator$JsonIteratorImpl(MappingIterator<T> iterator) {
        this.iterator = iterator;
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public T next() {
        return iterator.next();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void close() {
        // JsonIterator.close declares no checked exception, so an IOException on close is printed
        // and swallowed. The caller never learns that closing failed.
        try {
            iterator.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
