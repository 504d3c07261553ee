/*
 * Only forwards row requests to its binarizer; getBlackRow takes the row before y and passes the
 * two in the opposite order.
 */
package unnamed;

import com.google.zxing.common.BitArray;

/** A luminance image seen through its binarizer. */
public final class BinaryBitmap {
    public final Binarizer binarizer;

    // The callers pass mode 4 only; no other mode exists.
    public BinaryBitmap(int mode, Binarizer binarizer) {
        this.binarizer = binarizer;
    }

    public final BitArray getBlackRow(BitArray row, int y) throws DetectionException {
        return binarizer.getBlackRow(y, row);
    }
}
