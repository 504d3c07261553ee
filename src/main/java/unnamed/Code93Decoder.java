/*
 * Adapts zxing's Code93Reader to the shared one-dimensional reader adapter.
 */
package unnamed;

import com.google.zxing.oned.Code93Reader;

/** Code 93 rows, decoded by zxing core's Code93Reader. */
public final class Code93Decoder extends OneDReaderAdapter {
    public Code93Decoder() {
        super(new Code93Reader());
    }
}
