/*
 * Closed Int range with step 1. Every empty range (first > last) equals every other empty range
 * and hashes to -1, so IntRange(3, 1) == EMPTY.
 */
package app.ranges

class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {
    /**
     * Empty ranges contain nothing, e.g. IntRange(1, 0) since no value is both ≥1 and ≤0.
     */
    fun contains(value: Int): Boolean = first <= value && value <= last

    override fun equals(other: Any?): Boolean {
        if (other is IntRange) {
            return (isEmpty() && other.isEmpty()) ||
                    (first == other.first && last == other.last)
        }
        return false
    }

    override fun hashCode(): Int {
        // Non-empty ranges hash as 31*first+last, e.g. 2..5 gives 67.
        return if (isEmpty()) -1 else (31 * first + last)
    }

    override fun isEmpty(): Boolean = first > last

    override fun toString(): String = "$first..$last"

    companion object {
        /** An empty range of values of type Int. */
        val EMPTY: IntRange = IntRange(1, 0)
    }
}
