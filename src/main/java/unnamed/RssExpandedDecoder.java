/*
 * Adapts zxing's RSS Expanded reader to this code's row decoder.
 */
package unnamed;

import com.google.zxing.oned.rss.expanded.RSSExpandedReader;

/** RSS Expanded rows, decoded by zxing core's RSSExpandedReader. */
public final class RssExpandedDecoder extends OneDReaderAdapter {
    public RssExpandedDecoder() {
        super(new RSSExpandedReader());
    }
}
