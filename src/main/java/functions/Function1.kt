/*
 * A one-argument function type whose apply returns a nullable R.
 */
package functions

public interface Function1<in P1, out R : Any?> : Function<R> {
    public abstract fun apply(p1: P1): R?
}
