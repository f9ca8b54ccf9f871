/*
 * Each call draws from ThreadLocalRandom.current(), so every thread uses its own generator without
 * locking.
 */
package app.random.threadlocal

import app.random.RandomBase
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomProvider : RandomBase() {
    override val delegate: java.util.Random
        get() {
            val random = ThreadLocalRandom.current()
            return random
        }
}
