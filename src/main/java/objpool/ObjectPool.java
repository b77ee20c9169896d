/*
 * Minimal pool contract: acquire may return null, and release may refuse.
 */
package objpool;

public interface ObjectPool<T> {
    /** An instance, or null when none is available. */
    T acquire();

    /** True when the pool kept instance. */
    boolean release(T instance);
}
