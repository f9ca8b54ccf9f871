/*
 * A three-input function type extending Function<R> that declares no method.
 */
package functions

public interface Function3<in P1, in P2, in P3, out R : Any?> : Function<R>
