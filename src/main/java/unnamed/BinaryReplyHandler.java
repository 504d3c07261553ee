/*
 * Has a single method, so a lambda can receive the engine's raw reply buffer.
 */
package unnamed;

import java.nio.ByteBuffer;

/** Receives the engine's binary reply to a message (Flutter BinaryMessenger.BinaryReply). */
public interface BinaryReplyHandler {
    void handleReply(ByteBuffer reply);
}
