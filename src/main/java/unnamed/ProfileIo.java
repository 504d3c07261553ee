/*
 * Reads and writes the binary pieces of an ART profile file: four-byte version tags, little-endian
 * unsigned integers, and zlib-compressed blocks. Readers pull exact byte counts from a stream and
 * fail if it ends early. readUInt and readCompressed build on readBytes, and writeUInt16 builds on
 * writeUInt, so reading and writing use the same byte order.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * ART profile versions and little-endian I/O (androidx.profileinstaller ProfileVersion and Encoding).
 */
public final class ProfileIo {
    /**
     * Each tag is three ASCII digit characters followed by a zero byte, compared byte for byte
     * with a file's header.
     */
    public static final byte[] V015_S = {'0', '1', '5', 0};
    public static final byte[] V010_P = {'0', '1', '0', 0};
    public static final byte[] V009_O_MR1 = {'0', '0', '9', 0};
    public static final byte[] V005_O = {'0', '0', '5', 0};
    public static final byte[] V001_N = {'0', '0', '1', 0};
    public static final byte[] METADATA_V001_N = {'0', '0', '1', 0};
    public static final byte[] METADATA_V002 = {'0', '0', '2', 0};

    private ProfileIo() {
    }

    /**
     * Loops because a single read may return fewer bytes than asked for; a negative count means
     * the stream ended before length bytes arrived.
     */
    public static byte[] readBytes(InputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        int offset = 0;
        while (offset < length) {
            int read = in.read(bytes, offset, length - offset);
            if (read < 0) {
                throw new IllegalStateException("Not enough bytes to read: " + length);
            }
            offset += read;
        }
        return bytes;
    }

    /**
     * Assembles the value low byte first; for example, bytes 0x34, 0x12 with byteCount 2 give
     * 0x1234. Up to eight bytes fit in the long.
     */
    public static long readUInt(InputStream in, int byteCount) throws IOException {
        byte[] bytes = readBytes(in, byteCount);
        long value = 0;
        for (int i = 0; i < byteCount; i++) {
            // The mask keeps a byte such as 0xF0 from being sign-extended to a negative long
            // before it is shifted.
            value |= (long) (bytes[i] & 0xff) << (i * 8);
        }
        return value;
    }

    /**
     * Inflates the whole block in one call into a buffer of the stated uncompressed size, so the
     * caller must know that size in advance.
     */
    public static byte[] readCompressed(InputStream in, int compressedSize, int uncompressedSize) throws IOException {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(readBytes(in, compressedSize));
            byte[] result = new byte[uncompressedSize];
            int size = inflater.inflate(result);
            // The result is accepted only if the stream ended and filled the buffer exactly; a
            // shorter stream or a stream with bytes left over is rejected.
            if (!inflater.finished() || size != uncompressedSize) {
                throw new IllegalStateException("Inflater did not finish or size mismatch");
            }
            return result;
        } catch (DataFormatException e) {
            throw new IllegalStateException(e.getMessage());
        } finally {
            // Runs on every path, including the exception paths, so the Inflater's native memory
            // is always released.
            inflater.end();
        }
    }

    /**
     * Uses the fastest zlib level and drains the output in 2048-byte chunks until the Deflater
     * reports the stream is finished.
     */
    public static byte[] compress(byte[] data) throws IOException {
        Deflater deflater = new Deflater(Deflater.BEST_SPEED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            deflater.setInput(data);
            // Without finish the Deflater would keep waiting for more input and never report
            // finished.
            deflater.finish();
            byte[] buffer = new byte[2048];
            while (!deflater.finished()) {
                out.write(buffer, 0, deflater.deflate(buffer));
            }
        } finally {
            deflater.end();
        }
        return out.toByteArray();
    }

    /**
     * Writes the low byte first; for example, writeUInt16 with 0x1234 writes 0x34 and then 0x12.
     * Bits above byteCount times eight are dropped.
     */
    public static void writeUInt(OutputStream out, long value, int byteCount) throws IOException {
        for (int i = 0; i < byteCount; i++) {
            out.write((int) (value >> (i * 8)) & 0xff);
        }
    }

    public static void writeUInt16(OutputStream out, int value) throws IOException {
        writeUInt(out, value, 2);
    }
}
