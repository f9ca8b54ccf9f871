/*
 * Rounds a capacity up to a power of two: 17 becomes 32.
 */
package util.collect;

public final class PowerOfTwo {
    // Integer 二进制可表示的大小是 32
    public static int tableSizeFor(int cap) {
        return 1 << (32 - Integer.numberOfLeadingZeros(cap-1));
    }
}
