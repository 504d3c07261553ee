/*
 * Has a single method, so callers can pass a lambda.
 */
package unnamed;

/** Receives a decoded reply (Flutter BasicMessageChannel.Reply). */
public interface BinaryReply {
    void onReply(Object reply);
}
