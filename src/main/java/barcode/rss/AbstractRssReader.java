/*
 * Keeps scratch arrays that RSS readers fill while decoding: four element counts, eight pair
 * counts, and odd and even counts with their rounding errors. The static helpers nudge a count
 * array by one at the index with the smallest or largest error, check whether four counts have an
 * acceptable ratio, and pick the first pattern that matches.
 */
package barcode.rss;

import com.google.zxing.NotFoundException;

import barcode.BaseReader;

public abstract class AbstractRssReader extends BaseReader {

  public final int[] counts = new int[4];
  public final int[] pairCounts = new int[8];
  public final float[] oddRoundingErrors = new float[4];
  public final float[] evenRoundingErrors = new float[4];
  /**
   * Both odd and even arrays take half of pairCounts, so each holds 4 entries.
   */
  public final int[] oddCounts = new int[pairCounts.length / 2];
  public final int[] evenCounts = new int[pairCounts.length / 2];

  public final int[] getPairCounts() {
    return pairCounts;
  }

  public final int[] getCounts() {
    return counts;
  }

  public final int[] getEvenCounts() {
    return evenCounts;
  }

  public final float[] getEvenRoundingErrors() {
    return evenRoundingErrors;
  }

  public final int[] getOddCounts() {
    return oddCounts;
  }

  public final float[] getOddRoundingErrors() {
    return oddRoundingErrors;
  }

  /**
   * counts and errors are parallel arrays, and errors must be at least as long as counts. Because
   * the comparison is strict, a tie goes to the lowest index.
   */
  public static void decrementSmallestError(int[] counts, float[] errors) {
    int index = 0;
    float minError = errors[index];
    for (int i = 1; i < counts.length; i++) {
      if (errors[i] < minError) {
        minError = errors[i];
        index = i;
      }
    }
    counts[index]--;
  }

  /**
   * Mirrors decrementSmallestError: the first index holding the largest error gains one.
   */
  public static void incrementLargestError(int[] counts, float[] errors) {
    int index = 0;
    float maxError = errors[index];
    for (int i = 1; i < counts.length; i++) {
      if (errors[i] > maxError) {
        maxError = errors[i];
        index = i;
      }
    }
    counts[index]++;
  }

  // The first two counts must take the expected share of the total, and no count may be ten times the smallest.
  public static boolean isValidRatio(int[] counts) {
    int leftSum = counts[0] + counts[1];
    int sum = leftSum + counts[2] + counts[3];
    // With an all-zero input, 0/0 gives NaN, both range tests fail, and the method returns false.
    float ratio = leftSum / (float) sum;
    if (ratio >= 0.7916667f && ratio <= 0.89285713f) {
      int min = Integer.MAX_VALUE;
      int max = Integer.MIN_VALUE;
      for (int count : counts) {
        if (count > max)
          max = count;
        if (count < min)
          min = count;
      }
      // Example: counts 5,6,1,1 give 11/13 ≈ 0.846, which is in range, and 6 < 1*10, so the result
      // is true. Any zero count makes min*10 zero, so non-negative counts then fail.
      return max < min * 10;
    }
    return false;
  }

  // Returns the index of the first pattern that matches closely enough.
  public static int findBestPattern(int[] counts, int[][] patterns) throws NotFoundException {
    for(int i = 0; i < patterns.length; ++i) {
      // Takes the first index whose matchPattern score, with 0.45 as its second limit, is below
      // 0.2. Later patterns are never scored, so the order of the patterns decides.
      if(BaseReader.matchPattern(counts, patterns[i], 0.45f) < 0.2F) {
        return i;
      }
    }
    // Reached when nothing matched, including when patterns is empty.
    throw NotFoundException.getNotFoundInstance();
  }

}
