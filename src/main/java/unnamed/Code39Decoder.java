/*
 * Adapts zxing's Code39Reader; assumeCheckDigit makes it treat the last character as a check
 * digit.
 */
package unnamed;

import com.google.zxing.oned.Code39Reader;

/** Code 39 rows, decoded by zxing core's Code39Reader. */
public final class Code39Decoder extends OneDReaderAdapter {
    public Code39Decoder(boolean assumeCheckDigit) {
        super(new Code39Reader(assumeCheckDigit));
    }
}
