/*
 * Converts between Java strings and UTF-8 bytes in ByteBuffers as a MessageCodec, mapping null to
 * null both ways; a shared INSTANCE and static helpers offer the same conversions.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class StringCodec implements MessageCodec {
    public static final StringCodec INSTANCE = new StringCodec();
    public static final Charset UTF8 = Charset.forName("UTF8");

    public static String decodeUtf8(ByteBuffer byteBuffer) {
        if (byteBuffer == null) {
            return null;
        }
        int remaining = byteBuffer.remaining();
        byte[] bytes;
        int arrayOffset;
        // With a backing array the string is built straight from it, starting at arrayOffset;
        // otherwise the remaining bytes are copied out with get, which moves the position up to
        // the limit.
        if (byteBuffer.hasArray()) {
            bytes = byteBuffer.array();
            arrayOffset = byteBuffer.arrayOffset();
        } else {
            bytes = new byte[remaining];
            byteBuffer.get(bytes);
            arrayOffset = 0;
        }
        return new String(bytes, arrayOffset, remaining, UTF8);
    }

    public static ByteBuffer encodeUtf8(String str) {
        if (str == null) {
            return null;
        }
        byte[] bytes = str.getBytes(UTF8);
        // After put the direct buffer's position sits at its limit, with no flip; e.g. "hé" gives
        // 3 bytes and position 3.
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        return buffer;
    }

    @Override // unnamed.MessageCodec
    public final Object decode(ByteBuffer byteBuffer) {
        return decodeUtf8(byteBuffer);
    }

    @Override // unnamed.MessageCodec
    public final ByteBuffer encode(Object obj) {
        String str = (String) obj;
        if (str == null) {
            return null;
        }
        byte[] bytes = str.getBytes(UTF8);
        // Same conversion as encodeUtf8, so a null String gives a null buffer; a non-String
        // argument throws ClassCastException.
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        return buffer;
    }
}
