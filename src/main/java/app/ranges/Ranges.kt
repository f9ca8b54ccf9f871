package app.ranges

/**
 * 将调用此函数的 Int 值限制在最小值以上。
 *
 * 如果调用此函数的值小于指定的[minimumValue]，则返回指定的[minimumValue]，否则返回调用此函数的值。
 */
fun Int.coerceAtLeast(minimumValue: Int): Int {
    // Example: 3.coerceAtLeast(5) is 5, while 7.coerceAtLeast(5) stays 7.
    return if (this < minimumValue) minimumValue else this
}

/**
 * 将调用此函数的 Long 值限制在最小值以上。
 *
 * 如果调用此函数的值小于指定的[minimumValue]，则返回指定的[minimumValue]，否则返回调用此函数的值。
 */
fun Long.coerceAtLeast(minimumValue: Long): Long {
    return if (this < minimumValue) minimumValue else this
}

/**
 * 将调用此 Int 值限制在范围的最大值。
 *
 * 如果此Int大于指定的最大值 [maximumValue], 则返回指定的 [maximumValue], 否则返回此Int。
 */
fun Int.coerceAtMost(maximumValue: Int): Int {
    // Example: 9.coerceAtMost(5) is 5, while 4.coerceAtMost(5) stays 4.
    return if (this > maximumValue) maximumValue else this
}

/**
 * 将调用此 Long 值限制在范围的最大值。
 *
 * 如果此Long大于指定的最大值 [maximumValue], 则返回指定的 [maximumValue], 否则返回此Long。
 */
fun Long.coerceAtMost(maximumValue: Long): Long {
    return if (this > maximumValue) maximumValue else this
}

/**
 * 创建从此值递增到指定 [to] 值（不含）的数列，步长为 1；[to] 不大于此值时为空。
 */
public infix fun Int.until(to: Int): IntProgression {
    if (to <= Int.MIN_VALUE) return IntProgression.fromClosedRange(1, 0, 1)
    return IntProgression.fromClosedRange(this, to - 1, 1)
}
