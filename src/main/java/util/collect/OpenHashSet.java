/*
 * Keeps a set of distinct elements in one power-of-two array using linear probing. add and remove
 * hash an element, mask it to a home slot, and step forward one slot at a time until they find the
 * element or a null. add doubles the table through resize once size reaches threshold, and remove
 * fills the gap through backShift so no probe chain is cut by a hole. All fields are public, so
 * writing them from outside breaks these invariants.
 */
package util.collect;

public final class OpenHashSet<T> {
    public final float loadFactor;

    /** 散列表中元素的数量 */
    public int size;
    /** 散列表的长度掩码 */
    public int mask;
    /** 元素数量阈值，一旦超过该值就表明需要扩容了 */
    public int threshold;
    /** 散列表每个元素都是 {@link T} 类型的 */
    public T[] table;

    public OpenHashSet() { this(16, 0.75f); }
    public OpenHashSet(int capacity, float factor) {
        this.loadFactor = factor;
        // Rounding up keeps capacity a power of two, so masking with capacity - 1 replaces modulo.
        capacity = PowerOfTwo.tableSizeFor(capacity);
        mask = capacity - 1;
        threshold = (int) (capacity * factor);
        table = (T[]) new Object[capacity];
    }

    // 利用黄金分割法扰动哈希值
    public static int hash(int hash) {
        // Multiplying spreads low input bits into high bits; the xor folds them back into the low
        // bits that the mask keeps.
        final int phiMagnitude = 0x9E3779B9;
        hash = hash * phiMagnitude;
        // these higher bits are well shuffled by multiplication
        return hash ^ (hash >>> 16);
    }

    public boolean add(T kv) {
        final T[] tab = this.table;
        final int mask = this.mask;
        int i;
        // Calling hashCode makes a null element throw here.
        T e = tab[i = hash(kv.hashCode()) & mask];
        if (e != null) {
            if (e.equals(kv))
                return false;
            while (true) {
                e = tab[i = (i + 1) & mask];
                if (e == null)
                    break;
                if (e.equals(kv))
                    return false;
            }
        }
        tab[i] = kv;
        // With the defaults, the 12th add doubles 16 slots to 32 and sets threshold to 24, so a
        // null slot always remains to stop probes.
        if (++size >= threshold) resize();
        return true;
    }

    public void resize() {
        final T[] oldTable = this.table;
        final int oldCapacity = oldTable.length;
        final int capacity = oldCapacity << 1;
        final int mask = capacity - 1;
        final Object[] newTable = new Object[capacity];
        T e;
        // 从旧表尾部向前遍历
        int i = oldCapacity, h;
        // Counts down the known size, so the scan stops after the last element and never reads
        // past index 0.
        for (int j = size; j != 0; --j) {
            do { e = oldTable[--i]; } while (e == null);
            h = hash(e.hashCode()) & mask;
            if (newTable[h] != null)
                while (newTable[h = (h + 1) & mask] != null) ;
            newTable[h] = oldTable[i];
        }

        this.mask = mask;
        threshold = (int)(capacity * loadFactor);
        this.table = (T[]) newTable;
    }

    /**
     * 开放寻址法下的删除采用后向移位填补的方法
     */
    public boolean remove(T kv) {
        final T[] tab = this.table;
        final int mask = this.mask;
        int i;
        T e = tab[i = hash(kv.hashCode()) & mask];
        if (e == null)
            return false;
        if (e.equals(kv))
            return backShift(i, tab, mask);
        while (true) {
            e = tab[i = (i + 1) & mask];
            if (e == null)
                return false;
            if (e.equals(kv))
                return backShift(i, tab, mask);
        }
    }

    /**
     * Decrements size first, then pulls later cluster members back into the hole at i until a null
     * ends the cluster.
     */
    public boolean backShift(int i, final T[] tab, final int mask) {
        --size;
        while (true) {
            int j = i + 1;
            while (true) {
                j &= mask;
                T e = tab[j];
                if (e == null) {
                    // 本质上是把尾部清为 null
                    tab[i] = null;
                    return true;
                }
                int h = hash(e.hashCode()) & mask;
                // 元素的初始槽位不在 (i, j] 环形区间内时，可前移到空位 i
                if (i <= j ? i >= h || h > j : i >= h && h > j) {
                    tab[i] = e;
                    i = j;
                    break;
                }
                j++;
            }
        }
    }

    /** @return the backing table; empty slots are null. */
    public Object[] toArray() { return table; }
}
