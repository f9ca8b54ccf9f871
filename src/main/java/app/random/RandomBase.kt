package app.random

import kotlin.random.Random

abstract class RandomBase : Random() {
    abstract val delegate: java.util.Random

    override fun nextInt(): Int {
        return delegate.nextInt()
    }

    // Upper bitCount bits of the delegate's next int
    override fun nextBits(bitCount: Int): Int {
        // Zero needs its own branch because ushr 32 is masked to ushr 0 and would return all 32
        // bits.
        return if (bitCount == 0) 0 else delegate.nextInt() ushr (32 - bitCount)
    }
}
