/*
 * Listener interface for candidate points found during decoding.
 */
package unnamed;

/** Told of each possible result point while a reader searches. */
public interface ResultPointCallback {
    void dispatch(Point point);
}
