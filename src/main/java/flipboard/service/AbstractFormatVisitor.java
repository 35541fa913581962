package flipboard.service;

import flipboard.util.Format$Selector;

/**
 * Turns each element of a list into the string that Format.joinFormatted joins.
 */
public abstract class AbstractFormatVisitor<T> implements Format$Selector {
    public abstract String format(T item);

    @Override
    @SuppressWarnings("unchecked")
    public final String select(Object item) {
        return format((T) item);
    }
}
