/*
 * A one-method listener; addOnGlobalLayoutListener passes it the laid-out view.
 */
package flipboard.util;

/**
 * Receives the result of an operation.
 */
public interface Callback<T> {
    void onResult(T result);
}
