/*
 * The contract that each barcode decoder implements.
 */
package unnamed;

import java.util.Map;

/** Decodes a barcode from a binary image. */
public interface Reader {
    DecodeResult decode(BinaryBitmap image, Map hints) throws ReaderException;

    void reset();
}
