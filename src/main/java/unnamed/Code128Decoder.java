/*
 * Adapts zxing's Code128Reader to the shared one-dimensional reader adapter.
 */
package unnamed;

import com.google.zxing.oned.Code128Reader;

/** Code 128 rows, decoded by zxing core's Code128Reader. */
public final class Code128Decoder extends OneDReaderAdapter {
    public Code128Decoder() {
        super(new Code128Reader());
    }
}
