/*
 * Finds the bar-space-bar start guard by sliding a three-run window along a row, then requires
 * white space before it as wide as the guard; subclasses decode from that guard.
 */
package unnamed;

import com.google.zxing.common.BitArray;
import com.google.zxing.oned.UPCEANReader;

import java.util.Map;

/** A UPC/EAN reader; the start guard is found once per row and shared by every format. */
public abstract class UpcEanReader extends OneDReaderAdapter {
    public static final int[] START_END_PATTERN = {1, 1, 1};

    public UpcEanReader(UPCEANReader reader) {
        super(reader);
    }

    /** The first bar-space-bar guard with a quiet zone at least as wide before it, as [start, end). */
    public static int[] findStartGuard(BitArray row) throws DetectionException {
        int[] counters = new int[3];
        int nextStart = 0;
        while (true) {
            int[] range = findGuard(row, nextStart, counters);
            int start = range[0];
            nextStart = range[1];
            // A guard at [10,16) is 6 wide, so [4,10) must be all white; a guard at [2,8) gives -4
            // and is rejected, and the search resumes at the guard's end until findGuard throws.
            int quietStart = start - (nextStart - start);
            if (quietStart >= 0 && row.isRange(quietStart, start, false)) {
                return range;
            }
        }
    }

    // Slides a three-run window from the first black pixel at offset until it matches the guard.
    public static int[] findGuard(BitArray row, int offset, int[] counters) throws DetectionException {
        int width = row.getSize();
        offset = row.getNextSet(offset);
        counters[0] = counters[1] = counters[2] = 0;
        int position = 0;
        int patternStart = offset;
        boolean isWhite = false;
        for (int x = offset; x < width; x++) {
            // A pixel matching the current run's colour extends that run; a change of colour ends
            // it.
            if (row.get(x) != isWhite) {
                counters[position]++;
                continue;
            }
            if (position == 2) {
                if (patternMatchVariance(counters, START_END_PATTERN, 0.7f) < 0.48f) {
                    return new int[]{patternStart, x};
                }
                // No match: drop the first bar and space, keep the last bar as run 0, and continue
                // with position 1 at the space now starting.
                patternStart += counters[0] + counters[1];
                counters[0] = counters[2];
                counters[1] = 0;
                counters[2] = 0;
                position = 1;
            } else {
                position++;
            }
            counters[position] = 1;
            isWhite = !isWhite;
        }
        throw DetectionException.getInstance();
    }

    public abstract DecodeResult decodeWithStart(int rowNumber, BitArray row, int[] startGuard, Map hints) throws ReaderException;
}
