/*
 * Checks that the until range from RangesKt yields the half-open sequence from its start up to,
 * but not including, its bound.
 */
package app.ranges;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RangesTest {

    /** An ascending loop from 1 until 4 visits 1, 2 and 3. */
    @Test
    public void untilCountsUpToTheBound() {
        List<Integer> seen = new ArrayList<>();
        for (int i : RangesKt.until(1, 4)) {
            seen.add(i);
        }
        assertEquals(Arrays.asList(1, 2, 3), seen);
    }
}
