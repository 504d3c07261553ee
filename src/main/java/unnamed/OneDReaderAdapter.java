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
    public final Result2 decodeRow(int rowNumber, BitArray row, Map hints) throws ChecksumException, CachedException, DetectionException {
        try {
            return Result2.of(reader.decodeRow(rowNumber, row, hints));
        } catch (com.google.zxing.ReaderException e) {
            return fail(e);
        }
    }

    @Override
    public final void reset() {
        reader.reset();
    }

    // Throws the island's counterpart of a core reader exception.
    public static Result2 fail(com.google.zxing.ReaderException e) throws ChecksumException, CachedException, DetectionException {
        if (e instanceof com.google.zxing.ChecksumException) {
            throw new ChecksumException();
        }
        if (e instanceof com.google.zxing.FormatException) {
            throw CachedException.getInstance();
        }
        throw DetectionException.getInstance();
    }
}
