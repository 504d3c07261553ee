/*
 * Adapts one zxing UPC/EAN reader to decode a row from a start guard found elsewhere, turning
 * zxing's ReaderException into this code's failure result.
 */
package unnamed;

import com.google.zxing.common.BitArray;
import com.google.zxing.oned.EAN13Reader;
import com.google.zxing.oned.EAN8Reader;
import com.google.zxing.oned.UPCAReader;
import com.google.zxing.oned.UPCEANReader;
import com.google.zxing.oned.UPCEReader;

import java.util.Map;

/** One UPC/EAN format by mode: 0 EAN-13, 1 UPC-E, 2 EAN-8, 3 UPC-A; zxing core's reader decodes it. */
public final class UpcEanFormatReader extends UpcEanReader {
    public UpcEanFormatReader(int mode) {
        // Modes outside 0 to 2 all fall to UPC-A, so 3, 7 or -1 build a UPCAReader.
        super(mode == 0 ? new EAN13Reader() : mode == 1 ? new UPCEReader() : mode == 2 ? new EAN8Reader() : new UPCAReader());
    }

    @Override
    public final DecodeResult decodeWithStart(int rowNumber, BitArray row, int[] startGuard, Map hints) throws ReaderException {
        try {
            return DecodeResult.of(((UPCEANReader) reader).decodeRow(rowNumber, row, startGuard, hints));
        } catch (com.google.zxing.ReaderException e) {
            return fail(e);
        }
    }
}
