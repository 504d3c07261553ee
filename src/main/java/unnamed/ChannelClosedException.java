/*
 * Extends IllegalStateException, so handlers that catch IllegalStateException catch this too.
 */
package unnamed;

/** Thrown when receiving from a channel closed without a cause. */
public final class ChannelClosedException extends IllegalStateException {
    public ChannelClosedException(String message) {
        super(message);
    }
}
