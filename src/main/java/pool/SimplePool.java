package pool;

/**
 * Simple (non-thread safe) fixed-size pool.
 */
public class SimplePool<T> implements Pool<T> {
    public final Object[] pool;

    /**
     * Count of pooled objects, which fill slots 0 to size-1.
     */
    public int size;

    /**
     * Creates a new instance.
     *
     * @param maxSize
     *     The max pool size.
     * @throws IllegalArgumentException
     *     If the max pool size is not greater than zero.
     */
    public SimplePool(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        pool = new Object[maxSize];
    }

    @Override
    public void releaseAll(T[] instances, int count) {
        // count is clamped to the array length, and a negative count releases nothing.
        if (count > instances.length) {
            count = instances.length;
        }
        for (int i=0;i<count;i++) {
            T instance = instances[i];
            // Once the pool is full, remaining instances are dropped without notice.
            if (size < pool.length) {
                pool[size] = instance;
                size++;
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public T acquire() {
        if (size > 0) {
            final int lastPooledIndex = size - 1;
            T instance = (T) pool[lastPooledIndex];
            // Last in, first out. The slot is cleared so the pool keeps no reference to an object
            // it has handed out.
            pool[lastPooledIndex] = null;
            size--;
            return instance;
        }
        return null;
    }

    @Override
    public boolean release(T instance) {
        // Duplicates are not checked, so releasing one instance twice stores it twice.
        if (size < pool.length) {
            pool[size] = instance;
            size++;
            return true;
        }
        return false;
    }
}
