/*
 * Locates candidate QR finder-pattern centers in a BitMatrix and merges repeated sightings of the
 * same center. For row i, a caller passes five run lengths (set, unset, set, unset, set) ending at
 * column j to handlePossibleCenter. That method cross-checks the pattern vertically through the
 * estimated column, then horizontally through the found row, then along the up-left/down-right
 * diagonal, each time requiring roughly 1:1:3:1:1 proportions. Accepted centers accumulate in
 * possibleCenters, which haveMultiplyConfirmedCenters then inspects. crossCheckStateCount is
 * scratch storage reused by every check, so calls on one instance must not overlap.
 */
package unnamed;

import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Arrays;

public final class FinderPatternFinder {
    public final BitMatrix image;
    /**
     * Each entry's count is how many sightings were averaged into it; a merge replaces the entry
     * with a new FinderPattern instead of changing it in place.
     */
    public final ArrayList<FinderPattern> possibleCenters;
    public boolean hasSkipped;
    /**
     * Holds the five run lengths of whichever cross-check is running and is zeroed before each
     * one.
     */
    public final int[] crossCheckStateCount;
    public final ResultPointCallback resultPointCallback;
    public static final CenterComparator centerComparator = new CenterComparator();

    public FinderPatternFinder(BitMatrix image, ResultPointCallback resultPointCallback) {
        this.image = image;
        this.possibleCenters = new ArrayList<FinderPattern>();
        this.crossCheckStateCount = new int[5];
        this.resultPointCallback = resultPointCallback;
    }

    /**
     * Gives the center of the middle run when end is the index just past the last run: subtract
     * the last two runs and half the middle one. For example, runs {1,1,3,1,1} ending at 10 give
     * 10-1-1-1.5 = 8-0.5 = 6.5.
     */
    public static float centerFromEnd(int[] stateCount, int end) {
        return end - stateCount[4] - stateCount[3] - stateCount[2] / 2.0f;
    }

    /**
     * Accepts five nonzero runs totalling at least 7 whose sizes are each within half a module of
     * 1:1:3:1:1, with the middle run allowed three times that tolerance. For example, {2,2,6,2,2}
     * gives module 2 and tolerance 1, so it passes, while {2,2,2,2,2} fails because |6-2| = 4 is
     * not below 3.
     */
    public static boolean foundPatternCross(int[] stateCount) {
        int totalModuleSize = 0;
        for (int i = 0; i < 5; i++) {
            int count = stateCount[i];
            if (count == 0) {
                return false;
            }
            totalModuleSize += count;
        }
        if (totalModuleSize < 7) {
            return false;
        }
        float moduleSize = totalModuleSize / 7.0f;
        float maxVariance = moduleSize / 2.0f;
        return Math.abs(moduleSize - stateCount[0]) < maxVariance
                && Math.abs(moduleSize - stateCount[1]) < maxVariance
                && Math.abs(moduleSize * 3.0f - stateCount[2]) < 3.0f * maxVariance
                && Math.abs(moduleSize - stateCount[3]) < maxVariance
                && Math.abs(moduleSize - stateCount[4]) < maxVariance;
    }

    public static double squaredDistance(FinderPattern first, FinderPattern second) {
        double dx = (double)(first.x - second.x);
        double dy = (double)(first.y - second.y);
        return dy * dy + dx * dx;
    }

    /**
     * Returns true once the candidate passes all three cross-checks and is merged or added, and
     * false as soon as any check fails. stateCount holds the horizontal runs found in row i, and
     * its middle run length caps every run counted by the vertical and horizontal checks.
     */
    public final boolean handlePossibleCenter(int i, int j, int[] stateCount) {
        int stateCountTotal = stateCount[0] + stateCount[1] + stateCount[2] + stateCount[3] + stateCount[4];
        int startCol = (int)centerFromEnd(stateCount, j);
        int maxCount = stateCount[2];
        BitMatrix image = this.image;
        int maxI = image.getHeight();
        int[] crossCheck = this.crossCheckStateCount;

        // Vertical cross-check along the candidate column
        Arrays.fill(crossCheck, 0);
        // The vertical check walks up from row i in column startCol, counting the middle set run,
        // then the unset run and the outer set run above it, and then walks down from i+1 the same
        // way. Hitting the top or bottom edge too early, or exceeding maxCount, leaves centerY as
        // NaN.
        float centerY = Float.NaN;
        int row = i;
        while (row >= 0 && image.get(startCol, row)) {
            crossCheck[2]++;
            row--;
        }
        if (row >= 0) {
            while (row >= 0 && !image.get(startCol, row)) {
                if (crossCheck[1] > maxCount) {
                    break;
                }
                crossCheck[1]++;
                row--;
            }
            if (row >= 0 && crossCheck[1] <= maxCount) {
                while (row >= 0 && image.get(startCol, row)) {
                    if (crossCheck[0] > maxCount) {
                        break;
                    }
                    crossCheck[0]++;
                    row--;
                }
                if (crossCheck[0] <= maxCount) {
                    row = i + 1;
                    while (row < maxI && image.get(startCol, row)) {
                        crossCheck[2]++;
                        row++;
                    }
                    if (row != maxI) {
                        while (row < maxI && !image.get(startCol, row)) {
                            if (crossCheck[3] >= maxCount) {
                                break;
                            }
                            crossCheck[3]++;
                            row++;
                        }
                        if (row != maxI && crossCheck[3] < maxCount) {
                            while (row < maxI && image.get(startCol, row)) {
                                if (crossCheck[4] >= maxCount) {
                                    break;
                                }
                                crossCheck[4]++;
                                row++;
                            }
                            // The vertical total must stay within 40% of the horizontal total
                            // (5*|diff| < 2*total). With a total of 14, a difference of 5 passes
                            // (25 < 28) but 6 fails (30 ≥ 28).
                            if (crossCheck[4] < maxCount
                                    && Math.abs(crossCheck[0] + crossCheck[1] + crossCheck[2] + crossCheck[3] + crossCheck[4] - stateCountTotal) * 5 < stateCountTotal * 2
                                    && foundPatternCross(crossCheck)) {
                                // row now sits just past the lower set run, so centerFromEnd
                                // yields the middle run's center in row coordinates.
                                centerY = centerFromEnd(crossCheck, row);
                            }
                        }
                    }
                }
            }
        }
        if (Float.isNaN(centerY)) {
            return false;
        }

        // Horizontal cross-check along the row found above
        int centerRow = (int)centerY;
        // The horizontal check repeats the run walk along row centerRow starting from startCol,
        // which refines the column estimate to use for the diagonal.
        maxCount = stateCount[2];
        int maxJ = image.getWidth();
        Arrays.fill(crossCheck, 0);
        float centerX = Float.NaN;
        int col = startCol;
        while (col >= 0 && image.get(col, centerRow)) {
            crossCheck[2]++;
            col--;
        }
        if (col >= 0) {
            while (col >= 0 && !image.get(col, centerRow)) {
                if (crossCheck[1] > maxCount) {
                    break;
                }
                crossCheck[1]++;
                col--;
            }
            if (col >= 0 && crossCheck[1] <= maxCount) {
                while (col >= 0 && image.get(col, centerRow)) {
                    if (crossCheck[0] > maxCount) {
                        break;
                    }
                    crossCheck[0]++;
                    col--;
                }
                if (crossCheck[0] <= maxCount) {
                    col = startCol + 1;
                    while (col < maxJ && image.get(col, centerRow)) {
                        crossCheck[2]++;
                        col++;
                    }
                    if (col != maxJ) {
                        while (col < maxJ && !image.get(col, centerRow)) {
                            if (crossCheck[3] >= maxCount) {
                                break;
                            }
                            crossCheck[3]++;
                            col++;
                        }
                        if (col != maxJ && crossCheck[3] < maxCount) {
                            while (col < maxJ && image.get(col, centerRow)) {
                                if (crossCheck[4] >= maxCount) {
                                    break;
                                }
                                crossCheck[4]++;
                                col++;
                            }
                            // This bound is tighter than the vertical one, at 20% (5*|diff| <
                            // total). With a total of 14, a difference of 2 passes (10 < 14) but 3
                            // fails (15 ≥ 14).
                            if (crossCheck[4] < maxCount
                                    && Math.abs(crossCheck[0] + crossCheck[1] + crossCheck[2] + crossCheck[3] + crossCheck[4] - stateCountTotal) * 5 < stateCountTotal
                                    && foundPatternCross(crossCheck)) {
                                centerX = centerFromEnd(crossCheck, col);
                            }
                        }
                    }
                }
            }
        }
        if (Float.isNaN(centerX)) {
            return false;
        }

        // Diagonal cross-check through the estimated center
        int centerCol = (int)centerX;
        // The up-left walk starts at the center pixel itself and stops at the image edge through
        // the ≥ offset bounds. Each of its three runs must be nonempty.
        Arrays.fill(crossCheck, 0);
        int offset = 0;
        while (centerRow >= offset && centerCol >= offset && image.get(centerCol - offset, centerRow - offset)) {
            crossCheck[2]++;
            offset++;
        }
        if (crossCheck[2] == 0) {
            return false;
        }
        while (centerRow >= offset && centerCol >= offset && !image.get(centerCol - offset, centerRow - offset)) {
            crossCheck[1]++;
            offset++;
        }
        if (crossCheck[1] == 0) {
            return false;
        }
        while (centerRow >= offset && centerCol >= offset && image.get(centerCol - offset, centerRow - offset)) {
            crossCheck[0]++;
            offset++;
        }
        if (crossCheck[0] == 0) {
            return false;
        }
        int height = image.getHeight();
        int width = image.getWidth();
        int step = 1;
        // The down-right walk starts one step away, so the center pixel is not counted twice in
        // crossCheck[2].
        while (centerRow + step < height && centerCol + step < width && image.get(centerCol + step, centerRow + step)) {
            crossCheck[2]++;
            step++;
        }
        while (centerRow + step < height && centerCol + step < width && !image.get(centerCol + step, centerRow + step)) {
            crossCheck[3]++;
            step++;
        }
        if (crossCheck[3] == 0) {
            return false;
        }
        while (centerRow + step < height && centerCol + step < width && image.get(centerCol + step, centerRow + step)) {
            crossCheck[4]++;
            step++;
        }
        if (crossCheck[4] == 0) {
            return false;
        }
        int total = 0;
        for (int index = 0; index < 5; index++) {
            int count = crossCheck[index];
            if (count == 0) {
                return false;
            }
            total += count;
        }
        if (total < 7) {
            return false;
        }
        // This is the same proportion test as foundPatternCross, but the tolerance is about 0.75
        // module instead of 0.5. With a total of 14 (module 2, tolerance about 1.5), an outer run
        // of 3 passes here, although foundPatternCross would reject it.
        float moduleSize = total / 7.0f;
        float maxVariance = moduleSize / 1.333f;
        if (!(Math.abs(moduleSize - crossCheck[0]) < maxVariance
                && Math.abs(moduleSize - crossCheck[1]) < maxVariance
                && Math.abs(moduleSize * 3.0f - crossCheck[2]) < 3.0f * maxVariance
                && Math.abs(moduleSize - crossCheck[3]) < maxVariance
                && Math.abs(moduleSize - crossCheck[4]) < maxVariance)) {
            return false;
        }

        // Merge with a nearby known center, or record a new one
        float estimatedModuleSize = stateCountTotal / 7.0f;
        // The module estimate comes from the original horizontal runs; for example, a total of 14
        // gives 2.0.
        ArrayList<FinderPattern> possibleCenters = this.possibleCenters;
        for (int index = 0; index < possibleCenters.size(); index++) {
            FinderPattern center = possibleCenters.get(index);
            float centerModuleSize = center.estimatedModuleSize;
            float x = center.x;
            float y = center.y;
            // A known center counts as the same pattern when it lies within one module on both
            // axes and its module size differs by at most 1 or by at most its own size.
            if (Math.abs(centerY - y) <= estimatedModuleSize && Math.abs(centerX - x) <= estimatedModuleSize) {
                float sizeDiff = Math.abs(estimatedModuleSize - centerModuleSize);
                if (sizeDiff <= 1.0f || sizeDiff <= centerModuleSize) {
                    int count = center.count;
                    // The sighting is folded in as a count-weighted average. For example, a center
                    // at x 100 with count 2 plus a sighting at 103 becomes (200+103)/3 = 101 with
                    // count 3.
                    int combinedCount = count + 1;
                    float weight = count;
                    float divisor = combinedCount;
                    float combinedModuleSize = (weight * center.estimatedModuleSize + estimatedModuleSize) / divisor;
                    possibleCenters.set(index, new FinderPattern(combinedCount, (x * weight + centerX) / divisor, (y * weight + centerY) / divisor, combinedModuleSize));
                    return true;
                }
            }
        }
        // Only brand-new centers reach the callback; merges replace the list entry without
        // notifying it.
        FinderPattern point = new FinderPattern(1, centerX, centerY, estimatedModuleSize);
        possibleCenters.add(point);
        ResultPointCallback callback = this.resultPointCallback;
        if (callback != null) {
            callback.dispatch(point);
        }
        return true;
    }

    /**
     * Requires at least three centers seen two or more times. The average divides the confirmed
     * module sizes by the size of the whole list, and every entry adds its deviation from that
     * average. For example, three confirmed centers of size 2.0 and no other entries give average
     * 2 and deviation 0 ≤ 0.3, so the result is true.
     */
    public final boolean haveMultiplyConfirmedCenters() {
        ArrayList<FinderPattern> possibleCenters = this.possibleCenters;
        int max = possibleCenters.size();
        int confirmedCount = 0;
        float totalModuleSize = 0.0f;
        for (FinderPattern pattern : possibleCenters) {
            if (pattern.count >= 2) {
                confirmedCount++;
                totalModuleSize += pattern.estimatedModuleSize;
            }
        }
        if (confirmedCount < 3) {
            return false;
        }
        float average = totalModuleSize / max;
        float totalDeviation = 0.0f;
        for (FinderPattern pattern : possibleCenters) {
            totalDeviation += Math.abs(pattern.estimatedModuleSize - average);
        }
        return totalDeviation <= totalModuleSize * 0.05f;
    }
}
