/*
 * A two-argument function type whose apply2 returns a nullable R.
 */
package functions

public interface Function2<in P1, in P2, out R : Any?> : Function<R> {
    public abstract fun apply2(p1: P1, p2: P2): R?
}
