/*
 * A function type with no arguments whose get returns a nullable R.
 */
package functions

public interface Supplier<R> : Function<R> {
    public abstract fun get(): R?
}
