/*
 * A five-input function type extending Function<R> that declares no method.
 */
package functions

public interface Function5<in P1, in P2, in P3, in P4, in P5, out R : Any?> : Function<R>
