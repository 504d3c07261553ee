/*
 * The buffer is handed over as encoded, and nothing is returned.
 */
package unnamed;

import java.nio.ByteBuffer;

/** Sends an encoded message to Dart on one channel (Flutter BinaryMessenger.send). */
public interface MessageSender {
    void send(ByteBuffer message);
}
