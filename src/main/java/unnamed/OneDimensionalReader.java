package unnamed;

import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitArray;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Base for readers that scan one row at a time. Subclasses decode a single row in decodeRow.
 */
public abstract class OneDimensionalReader implements Reader {

    /**
     * Records the counters.length runs that lie just before the run containing start. Throws if
     * the row begins before that many colour changes are found.
     */
    public static void recordPatternInReverse(int start, BitArray row, int[] counters) throws DetectionException {
        int numTransitionsLeft = counters.length;
        boolean last = row.get(start);
        while (start > 0 && numTransitionsLeft >= 0) {
            if (row.get(--start) != last) {
                numTransitionsLeft--;
                last = !last;
            }
        }
        if (numTransitionsLeft >= 0) {
            throw DetectionException.getInstance();
        }
        recordPattern(start + 1, row, counters);
    }

    /**
     * Fills counters with the lengths of consecutive alternating runs starting at start. Throws if
     * start is past the row or the row ends too early.
     */
    public static void recordPattern(int start, BitArray row, int[] counters) throws DetectionException {
        int numCounters = counters.length;
        Arrays.fill(counters, 0, numCounters, 0);
        int end = row.getSize();
        if (start >= end) {
            throw DetectionException.getInstance();
        }
        // isWhite holds the colour that would end the current run, so a pixel unequal to it
        // extends the run.
        boolean isWhite = !row.get(start);
        int counterPosition = 0;
        int i = start;
        while (i < end) {
            if (row.get(i) != isWhite) {
                counters[counterPosition] = counters[counterPosition] + 1;
            }
            else {
                counterPosition++;
                if (counterPosition == numCounters) {
                    break;
                }
                counters[counterPosition] = 1;
                isWhite = !isWhite;
            }
            i++;
        }
        // If we read fully the last section of pixels and filled up our counters
        if (counterPosition == numCounters || counterPosition == numCounters - 1 && i == end) {
            return;
        }
        throw DetectionException.getInstance();
    }

    /**
     * Returns the mean deviation per pixel of counters from the pattern scaled to the same width.
     * Any bar off by more than maxIndividualVariance units gives infinity. For example, counters
     * {2,4,2} against {1,2,1} give unit 2 and variance 0.
     */
    public static float patternMatchVariance(int[] counters, int[] pattern, float maxIndividualVariance) {
        int total = 0;
        int patternLength = 0;
        int numCounters = counters.length;
        for (int i = 0; i < numCounters; i++) {
            total += counters[i];
            patternLength += pattern[i];
        }
        // Fewer pixels than pattern units cannot match.
        if (total < patternLength) {
            return Float.POSITIVE_INFINITY;
        }
        float unitBarWidth = total / (float) patternLength;
        float totalVariance = 0.0f;
        float scaledPattern;
        float scaledCounter;
        // This is the per-bar limit converted from units to pixels.
        float maxVariance = unitBarWidth * maxIndividualVariance;
        for (int i = 0; i < numCounters; i++) {
            int counter = counters[i];
            scaledPattern = pattern[i] * unitBarWidth;
            scaledCounter = counter;
            float variance = scaledCounter > scaledPattern ? scaledCounter - scaledPattern : scaledPattern - scaledCounter;
            if (variance > maxVariance) {
                return Float.POSITIVE_INFINITY;
            }
            totalVariance += variance;
        }
        return totalVariance / total;
    }

    @Override
    public DecodeResult decode(BinaryBitmap image, Map hintMap) throws CachedException, DetectionException {
        try
        {
            return doDecode(image, hintMap);
        }
        catch (DetectionException re) {
            // A rotated retry happens only with TRY_HARDER and a source reporting rotation support.
            boolean tryHarder = hintMap != null && hintMap.containsKey(DecodeHintType.TRY_HARDER);
            if (!tryHarder || !image.binarizer.source.isRotateSupported()) {
                throw re;
            }
            LuminanceSource rotatedSource = image.binarizer.source.rotateCounterClockwise();
            BinaryBitmap rotatedImage = new BinaryBitmap(4, new Binarizer(rotatedSource));
            DecodeResult result = doDecode(rotatedImage, hintMap);
            // Record that we found it rotated 90 degrees CCW / 270 degrees CW
            Map metadata = result.metadata;
            int orientation = 270;
            if (metadata != null && metadata.containsKey(ResultMetadataType.ORIENTATION))
            {
                // But if we found it reversed in doDecode(), add in that result here:
                orientation = (orientation + ((Integer) metadata.get(ResultMetadataType.ORIENTATION)).intValue()) % 360;
            }
            result.putMetadata(ResultMetadataType.ORIENTATION, orientation);
            // Update result points
            Point[] points = result.resultPoints;
            if (points != null) {
                int height = rotatedSource.height;
                for (int i = 0; i < points.length; i++) {
                    // Maps points back from the rotated image. For example, with height 100, point
                    // (10,20) becomes (79,10).
                    points[i] = new Point((height - points[i].y) - 1, points[i].x);
                }
            }
            return result;
        }
    }

    public final DecodeResult doDecode(BinaryBitmap image, Map hints) throws DetectionException {
        LuminanceSource source = image.binarizer.source;
        int sourceWidth = source.width;
        int sourceHeight = source.height;
        BitArray row = new BitArray(sourceWidth);

        boolean tryHarder = hints != null && hints.containsKey(DecodeHintType.TRY_HARDER);

        // Search the middle rows first, moving outwards.
        int middle = sourceHeight / 2;
        // For example, a height of 480 gives a step of 15 normally and 1 with TRY_HARDER. The step
        // is never below 1.
        int rowStep = Math.max(1, sourceHeight >> (tryHarder ? 8 : 5));
        int maxLines;
        if (tryHarder) {
            // Look at the whole image, looking for the barcode in a brute-force manner.
            maxLines = sourceHeight;
        }
        else {
            // Try a limited number of rows in the middle.
            maxLines = 15;
        }
        for (int x = 0; x < maxLines; x++) {
            // Scanning from the middle out. Determine which row we're looking at next:
            int rowStepsAboveOrBelow = (x + 1) / 2;
            boolean isAbove = (x & 0x01) == 0; // i.e. is x even?
            int rowNumber = middle + (rowStep * (isAbove ? rowStepsAboveOrBelow : -rowStepsAboveOrBelow));
            // Scanning stops at the first out-of-range row, so the side still in range is not
            // scanned further.
            if (rowNumber < 0 || rowNumber >= sourceHeight) {
                // Oops, if we run off the top or bottom, stop
                break;
            }
            // Estimate black point for this row and load it:
            try {
                row = image.getBlackRow(row, rowNumber);
            }
            catch (DetectionException re) {
                // Rows whose black point cannot be estimated are skipped.
                continue;
            }
            // Reverse the row in place on the second attempt to handle decoding upside down barcodes.
            for (int attempt = 0; attempt < 2; attempt++) {
                if (attempt == 1) { // trying again?
                    row.reverse(); // yes, reverse the row
                    // And also reverse the hints
                    if (hints != null && hints.containsKey(DecodeHintType.NEED_RESULT_POINT_CALLBACK)) {
                        // The caller's map is copied, and the callback is dropped so it is not fed
                        // points from the reversed row.
                        EnumMap newHints = new EnumMap<>(DecodeHintType.class);
                        newHints.putAll(hints);
                        newHints.remove(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
                        hints = newHints;
                    }
                }
                try {
                    // Look for a barcode
                    DecodeResult result = decodeRow(rowNumber, row, hints);
                    // We found our barcode
                    if (attempt == 1) {
                        // But it was upside down, so note that
                        result.putMetadata(ResultMetadataType.ORIENTATION, 180);
                        // And remember to flip the result points horizontally.
                        Point[] points = result.resultPoints;
                        if (points != null) {
                            // Only the first two points are mirrored. For example, with width 640,
                            // x = 100 becomes 539.
                            points[0] = new Point((sourceWidth - points[0].x) - 1, points[0].y);
                            points[1] = new Point((sourceWidth - points[1].x) - 1, points[1].y);
                        }
                    }
                    return result;
                }
                catch (ReaderException re) {
                    // continue -- just couldn't decode this row
                }
            }
        }
        // Reached only when every scanned row failed in both directions.
        throw DetectionException.getInstance();
    }

    @Override
    public void reset() {
        // Do nothing
    }

    public abstract DecodeResult decodeRow(int rowNumber, BitArray row, Map hints) throws ChecksumException, CachedException, DetectionException;
}
