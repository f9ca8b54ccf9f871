/*
 * Yields first, first+step, … through last inclusive. A flag, not a comparison, ends the walk, so
 * reaching last stops it without stepping past it into overflow.
 */
package app.ranges

import app.collections.IntIterator
import java.util.NoSuchElementException

class IntProgressionIterator(first: Int, val last: Int, step: Int) : IntIterator() {
    val step: Int = step     // use getStep() to access it publicly
    /**
     * Empty when step points away from last, e.g. first=5, last=1, step=1 yields nothing.
     */
    var hasNextValue: Boolean = if (step > 0) first <= last else first >= last
    var next: Int = if (hasNextValue) first else last

    override fun hasNext(): Boolean = hasNextValue

    override fun nextInt(): Int {
        val value = next
        // Ending relies on next landing exactly on last, e.g. 1, 3, 5 for first=1, last=5, step=2.
        if (value == last) {
            // Once last has been returned, any further call throws.
            if (!hasNextValue) throw NoSuchElementException()
            hasNextValue = false
        } else {
            next += step
        }
        return value
    }
}
