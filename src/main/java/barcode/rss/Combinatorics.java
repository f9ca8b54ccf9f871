/*
 * Provides a binomial coefficient and a combinatorial value for a set of element widths.
 * countCombinations calls binomial repeatedly, once per candidate narrower width at each element.
 */
package barcode.rss;

public final class Combinatorics {

  // Binomial coefficient, dividing while multiplying to keep the product small.
  public static int binomial(int n, int k) {
    int min = n - k;
    int max = k;
    // min ends up as the smaller of k and n-k, so as few divisions as possible are left. Example
    // binomial(5,2): min=2, max=3.
    if (min > max) {
      int tmp = min;
      min = max;
      max = tmp;
    }
    int product = 1;
    int denominator = 1;

    // Tracing (5,2): 5/1=5, then 5*4=20, 20/2=10, and the loop stops at n=3, giving 10. Each
    // division is exact because the product is then a binomial itself.
    while(n > max) {
      product *= n;
      if(denominator <= min) {
        product /= denominator;
        ++denominator;
      }
      --n;
    }

    // Divides out any denominators the first loop did not reach.
    while(denominator <= min) {
      product /= denominator;
      ++denominator;
    }

    return product;
  }

  // Computes the value of the given element widths among all combinations that respect the width limit.
  public static int countCombinations(int[] r, int n, boolean optimize) {
    // maxVal starts as the total width and shrinks by each element's width as elements are
    // consumed.
    int maxVal = 0;
    for (int value : r) {
      maxVal += value;
    }

    int length = r.length;
    int maxElemReduction = 0;
    int narrowMask = 0;

    // The last element is never looped over, since its width follows from the total.
    for(int i = 0; i < length - 1; ++i) {
      int barMask = 1 << i;
      // A bit stays set for each element whose width is 1. Once any such element appears,
      // narrowMask is nonzero and the optimize subtraction is skipped for the rest of the run.
      narrowMask |= barMask;
      int elemWidth = 1;

      // Counts every arrangement that has a narrower width at element i.
      for(; elemWidth < r[i]; ++elemWidth) {
        int remaining = maxVal - elemWidth;
        int barsLeft = length - i;
        int choose = barsLeft - 2;
        int subVal = binomial(remaining - 1, choose);
        if(optimize && narrowMask == 0 && remaining - (barsLeft - 1) >= barsLeft - 1) {
          subVal -= binomial(remaining - barsLeft, choose);
        }

        if(barsLeft - 1 > 1) {
          int lessVal = 0;
          // Counts arrangements with some remaining element wider than n, which are removed below.
          for(int widest = remaining - choose; widest > n; --widest) {
            lessVal += binomial(remaining - widest - 1, barsLeft - 3);
          }

          subVal -= lessVal * (length - 1 - i);
        } else if(remaining > n) {
          --subVal;
        }

        maxElemReduction += subVal;
        narrowMask &= ~barMask;
      }
      // After the loop, elemWidth equals r[i], or 1 when r[i] is 1 or less.
      maxVal -= elemWidth;
    }

    return maxElemReduction;
  }
}
