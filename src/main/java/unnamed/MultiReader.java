/*
 * Each decode returns the first reader's result, skipping readers that throw ReaderException; here
 * the list holds one combined 1-D reader.
 */
package unnamed;

import java.util.Map;

/** Tries each reader in turn, as zxing's MultiFormatReader; only the 1-D readers are used. */
public final class MultiReader {
    public Map hints;
    public Reader[] readers;

    public final void setHints(Map hints) {
        this.hints = hints;
        // decode relies on setHints having run first, because readers starts as null.
        this.readers = new Reader[]{new CombinedOneDReader(hints, 0)};
    }

    public final DecodeResult decode(BinaryBitmap image) throws DetectionException {
        for (Reader reader : readers) {
            try {
                return reader.decode(image, hints);
            } catch (ReaderException e) {
                // try the next reader
            }
        }
        // Every reader failed, so a DetectionException from getInstance is thrown.
        throw DetectionException.getInstance();
    }

    public final void reset() {
        // Does nothing when setHints has not yet run.
        if (readers != null) {
            for (Reader reader : readers) {
                reader.reset();
            }
        }
    }
}
