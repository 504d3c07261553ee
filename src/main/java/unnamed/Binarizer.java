/*
 * Connects the app's LuminanceSource to zxing by wrapping it in an anonymous zxing LuminanceSource
 * that forwards rows and the matrix, then thresholds one row with a new GlobalHistogramBinarizer.
 */
package unnamed;

import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.GlobalHistogramBinarizer;

/** Thresholds rows of a luminance source with zxing core's GlobalHistogramBinarizer. */
public final class Binarizer {
    public final LuminanceSource source;

    public Binarizer(LuminanceSource source) {
        this.source = source;
    }

    public final BitArray getBlackRow(int y, BitArray row) throws DetectionException {
        final LuminanceSource src = this.source;
        com.google.zxing.LuminanceSource view = new com.google.zxing.LuminanceSource(src.width, src.height) {
            @Override
            public byte[] getRow(int y, byte[] row) {
                return src.getRow(y, row);
            }

            @Override
            public byte[] getMatrix() {
                return src.getMatrix();
            }
        };
        try {
            return new GlobalHistogramBinarizer(view).getBlackRow(y, row);
        } catch (NotFoundException e) {
            // zxing's NotFoundException is reported as the shared DetectionException instance, so
            // callers catch only one type.
            throw DetectionException.getInstance();
        }
    }
}
