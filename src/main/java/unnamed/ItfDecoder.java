/*
 * Only supplies the core reader; decoding and reset go through OneDReaderAdapter.
 */
package unnamed;

import com.google.zxing.oned.ITFReader;

/** ITF rows, decoded by zxing core's ITFReader. */
public final class ItfDecoder extends OneDReaderAdapter {
    public ItfDecoder() {
        super(new ITFReader());
    }
}
