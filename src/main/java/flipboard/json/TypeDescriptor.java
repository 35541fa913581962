/*
 * Adds nothing to Jackson's TypeReference but a name of its own. Because it is abstract and its
 * constructor is protected, it can only be used through a subclass.
 */
package flipboard.json;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * A type token: an anonymous subclass, such as {@code new TypeDescriptor<List<FeedItem>>() {}}, keeps
 * the generic type, which getType returns, so that generic values can be read from JSON.
 */
public abstract class TypeDescriptor<T> extends TypeReference<T> {
    protected TypeDescriptor() {
        super();
    }
}
