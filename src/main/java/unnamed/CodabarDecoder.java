/*
 * Adapts zxing's CodaBarReader, with its default settings, to the shared one-dimensional reader
 * adapter.
 */
package unnamed;

import com.google.zxing.oned.CodaBarReader;

/** Codabar rows, decoded by zxing core's CodaBarReader. */
public final class CodabarDecoder extends OneDReaderAdapter {
    public CodabarDecoder() {
        super(new CodaBarReader());
    }
}
