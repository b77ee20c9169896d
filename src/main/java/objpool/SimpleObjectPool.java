/*
 * Fixed-size stack of released instances; the last one released is handed out first.
 */
package objpool;

/** Keeps up to maxSize released instances. */
public class SimpleObjectPool<T> implements ObjectPool<T> {
    private final Object[] pool;
    private int size;

    public SimpleObjectPool(int maxSize) {
        pool = new Object[maxSize];
    }

    @Override
    @SuppressWarnings("unchecked")
    public T acquire() {
        if (size == 0) {
            return null;
        }
        T instance = (T) pool[--size];
        // Clears the slot, so the pool keeps no reference to an instance it has handed out.
        pool[size] = null;
        return instance;
    }

    @Override
    public boolean release(T instance) {
        // A full pool, or one with maxSize 0, refuses the instance, and the caller keeps it.
        if (size == pool.length) {
            return false;
        }
        pool[size++] = instance;
        return true;
    }
}
