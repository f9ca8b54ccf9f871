/*
 * Draws every number from the java.util.Random that storage yields at call time.
 */
package app.random

class StorageRandom : RandomBase() {
    val storage: ThreadLocalHolder<java.util.Random> = ThreadLocalHolder()

    override val delegate: java.util.Random
        get() = storage.get()
}
