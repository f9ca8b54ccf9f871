package pool;

/**
 * Any parametrized pool
 *
 * @param <T> the type of object to maintain in the Pool.
 */
public interface Pool<T> {

    /**
     * @return a pooled instance, or null if none is available.
     */
    T acquire();

    /**
     * Release the instance manually.
     *
     * @param instance the instance to put back
     * @return <code>true</code> if the instance was successfully put in
     * the pool, <code>false</code> if it was not added to the pool.
     */
    boolean release(T instance);

    /**
     * Releases the first count instances of the array.
     * @param instances the instances to put back
     * @param count can be greater than instances.length but will release instances.length otherwise
     */
    void releaseAll(T[] instances, int count);
}
