/*
 * Extends Iterator with a close that throws no checked exception, so a caller that stops reading
 * early can still release the source.
 */
package flipboard.json;

import java.util.Iterator;

/**
 * The values of a JSON array or of a stream of concatenated JSON values, read one at a time. close
 * releases the source stream.
 */
public interface JsonIterator<T> extends Iterator<T> {
    void close();
}
