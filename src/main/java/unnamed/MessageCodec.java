/*
 * Implementations supply decode and encode; encodeSuccess builds a reply envelope on top of
 * encode.
 */
package unnamed;

import java.nio.ByteBuffer;

/** Encodes and decodes channel messages (Flutter MessageCodec/MethodCodec). */
public interface MessageCodec {
    Object decode(ByteBuffer message);

    ByteBuffer encode(Object message);

    // Success envelope: byte 0, then the encoded value; left unflipped like encode's buffers.
    default ByteBuffer encodeSuccess(Object result) {
        ByteBuffer value = encode(result);
        // The size is one status byte plus the bytes encode wrote, read from position; e.g. a
        // 4-byte value gives a 5-byte envelope. A null encoding yields just the status byte.
        ByteBuffer envelope = ByteBuffer.allocateDirect(1 + (value == null ? 0 : value.position()));
        envelope.put((byte) 0);
        if (value != null) {
            // Flipping sets the limit to the written length, so put copies exactly those bytes.
            value.flip();
            envelope.put(value);
        }
        return envelope;
    }
}
