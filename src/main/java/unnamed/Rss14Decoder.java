/*
 * Adapts zxing's RSS-14 reader to this code's row decoder.
 */
package unnamed;

import com.google.zxing.oned.rss.RSS14Reader;

/** RSS-14 rows, decoded by zxing core's RSS14Reader. */
public final class Rss14Decoder extends OneDReaderAdapter {
    public Rss14Decoder() {
        super(new RSS14Reader());
    }
}
