/*
 * Builds object pools that fall back to a factory when the underlying pool has nothing to give. On
 * acquire, a Poolable instance's verifier is marked not released; on release it is marked
 * released, reset, then handed back. That flag lets StateVerifier.throwIfRecycled catch use after
 * release. create pairs a SimpleObjectPool of maxSize with a resetter that does nothing.
 */
package app.pool;

import android.util.Log;

import objpool.ObjectPool;
import objpool.SimpleObjectPool;

public final class FactoryPools {
    public static final Resetter<Object> noopResetter = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
        }
    };

    @SuppressWarnings("unchecked")
    public static <T extends Poolable> ObjectPool<T> create(
            int maxSize, Factory<T> factory) {
        // The no-op resetter ignores its argument, so one shared instance is cast to serve every
        // T.
        return new FactoryPool<>(
                new SimpleObjectPool<T>(maxSize),
                factory,
                (Resetter<T>) (Resetter<?>) noopResetter);
    }

    public interface Poolable {
        StateVerifier getVerifier();
    }

    public interface Resetter<T> {
        void reset(T object);
    }

    public interface Factory<T> {
        T create();
    }

    public static final class FactoryPool<T> implements ObjectPool<T> {
        public final Factory<T> factory;
        public final ObjectPool<T> pool;
        public final Resetter<T> resetter;

        public FactoryPool(ObjectPool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((StateVerifier.DefaultStateVerifier) ((Poolable) result).getVerifier()).isReleased = false;
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            if (instance instanceof Poolable) {
                ((StateVerifier.DefaultStateVerifier) ((Poolable) instance).getVerifier()).isReleased = true;
            }
            resetter.reset(instance);
            return pool.release(instance);
        }
    }

}
