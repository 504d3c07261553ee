/*
 * Holds one decoded barcode. It copies zxing core results into its own Point type and collects
 * metadata in a map that is created on first use.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import java.util.EnumMap;
import java.util.Map;

/** A decoded barcode: text, raw bytes, points, format and metadata, as zxing's Result. */
public final class DecodeResult {
    public final String text;
    public final byte[] rawBytes;
    public final Point[] resultPoints;
    public final BarcodeFormat format;
    public Map metadata;

    public DecodeResult(String text, byte[] rawBytes, Point[] resultPoints, BarcodeFormat format) {
        this.text = text;
        this.rawBytes = rawBytes;
        this.resultPoints = resultPoints;
        this.format = format;
    }

    // Copies a result of zxing core's own readers.
    public static DecodeResult of(com.google.zxing.Result result) {
        ResultPoint[] points = result.getResultPoints();
        Point[] copied = null;
        if (points != null) {
            // Each point is copied by its coordinates. A null point stays null, and a null array
            // leaves resultPoints null.
            copied = new Point[points.length];
            for (int i = 0; i < points.length; i++) {
                copied[i] = points[i] == null ? null : new Point(points[i].getX(), points[i].getY());
            }
        }
        DecodeResult out = new DecodeResult(result.getText(), result.getRawBytes(), copied, result.getBarcodeFormat());
        // putAllMetadata ignores a null map, so a result without metadata keeps metadata null.
        out.putAllMetadata(result.getResultMetadata());
        return out;
    }

    public final void putMetadata(ResultMetadataType type, Object value) {
        if (metadata == null) {
            // An EnumMap keyed by ResultMetadataType, created on the first single put.
            metadata = new EnumMap<>(ResultMetadataType.class);
        }
        metadata.put(type, value);
    }

    public final void putAllMetadata(Map other) {
        if (other == null) {
            return;
        }
        if (metadata == null) {
            // The given map is adopted, not copied, so later puts on this result also write into
            // it.
            metadata = other;
        } else {
            metadata.putAll(other);
        }
    }
}
