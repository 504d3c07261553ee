/*
 * Keeps fixed-size count, weight and score arrays, with static helpers that move one count by its
 * weight and test whether four or more counts are balanced.
 */
package unnamed;

public abstract class Histogram extends OneDimensionalReader {
    public final int[] lowCounts = new int[4];
    public final int[] highCounts = new int[8];
    public final float[] lowWeights = new float[4];
    public final float[] highWeights = new float[4];
    public final int[] lowScores = new int[highCounts.length / 2];
    public final int[] highScores = new int[highCounts.length / 2];

    /**
     * Decrements the count whose weight is smallest; ties go to the lowest index, and fArr must be
     * at least as long as iArr.
     */
    public static void decrementMin(int[] iArr, float[] fArr) {
        int i = 0;
        float f = fArr[0];
        for (int i2 = 1; i2 < iArr.length; i2++) {
            if (fArr[i2] < f) {
                f = fArr[i2];
                i = i2;
            }
        }
        iArr[i] = iArr[i] - 1;
    }

    /**
     * Same scan as decrementMin, but it increments the count with the largest weight.
     */
    public static void incrementMax(int[] iArr, float[] fArr) {
        int i = 0;
        float f = fArr[0];
        for (int i2 = 1; i2 < iArr.length; i2++) {
            if (fArr[i2] > f) {
                f = fArr[i2];
                i = i2;
            }
        }
        iArr[i] = iArr[i] + 1;
    }

    // The first two counts must make up a fixed share of the total, and no count may reach ten times the smallest
    public static boolean isBalanced(int[] counters) {
        // Example: {10, 10, 2, 2} gives 20/24 ≈ 0.833, which is inside the range, and 10 < 2 * 10,
        // so it passes. Any zero count fails the second test. All zeros give 0/0 = NaN, which
        // fails the first test.
        int firstTwoSum = counters[0] + counters[1];
        float ratio = (float) firstTwoSum / (firstTwoSum + counters[2] + counters[3]);
        if (ratio >= 0.7916667f && ratio <= 0.89285713f) {
            int minCounter = Integer.MAX_VALUE;
            int maxCounter = Integer.MIN_VALUE;
            for (int counter : counters) {
                if (counter > maxCounter) {
                    maxCounter = counter;
                }
                if (counter < minCounter) {
                    minCounter = counter;
                }
            }
            if (maxCounter < minCounter * 10) {
                return true;
            }
        }
        return false;
    }
}
