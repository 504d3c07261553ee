/*
 * Bridges zxing core's OneDReader into this package: decodeRow delegates to it and wraps the core
 * result, and fail remaps core failures.
 */
package unnamed;

import com.google.zxing.common.BitArray;
import com.google.zxing.oned.OneDReader;

import java.util.Map;

/** A 1-D reader whose rows are decoded by one of zxing core's own readers. */
public class OneDReaderAdapter extends OneDimensionalReader {
    public final OneDReader reader;

    public OneDReaderAdapter(OneDReader reader) {
        this.reader = reader;
    }

    @Override
    public final DecodeResult decodeRow(int rowNumber, BitArray row, Map hints) throws ChecksumException, CachedException, DetectionException {
        try {
            // Only ReaderException is translated; other runtime exceptions from the core reader
            // propagate.
            return DecodeResult.of(reader.decodeRow(rowNumber, row, hints));
        } catch (com.google.zxing.ReaderException e) {
            return fail(e);
        }
    }

    @Override
    public final void reset() {
        reader.reset();
    }

    // Throws this package's counterpart of a core reader exception.
    public static DecodeResult fail(com.google.zxing.ReaderException e) throws ChecksumException, CachedException, DetectionException {
        // Checksum failures are constructed fresh, while format and other failures come from
        // getInstance.
        if (e instanceof com.google.zxing.ChecksumException) {
            throw new ChecksumException();
        }
        if (e instanceof com.google.zxing.FormatException) {
            throw CachedException.getInstance();
        }
        // Any other reader failure, including a not-found result, becomes a DetectionException.
        throw DetectionException.getInstance();
    }
}
