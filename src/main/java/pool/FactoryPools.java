/*
 * Wraps a synchronized androidx pool so that acquire builds an object through a Factory when the
 * pool is empty, and release runs a Resetter before handing the object back. Objects implementing
 * Poolable get their state's inPool flag cleared on acquire and set on release.
 */
package pool;

import android.util.Log;

import androidx.core.util.Pools;
import text.MessageBuilder;

public final class FactoryPools {
    public static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
        @Override
        public final void reset(Object instance) {
        }
    };

    /**
     * Each call makes a new pool holding at most maxPoolSize idle objects, paired with the
     * resetter that does nothing.
     */
    public static FactoryPool acquire(int maxPoolSize, Factory factory) {
        return new FactoryPool(new Pools.SynchronizedPool(maxPoolSize), factory, NO_OP_RESETTER);
    }

    public interface Poolable {
        PoolState.State getState();
    }

    public interface Factory<T> {
        T create();
    }

    public static final class FactoryPool<T> implements Pools.Pool<T> {
        public final Factory<T> factory;
        public final Resetter<T> resetter;
        public final Pools.Pool<T> source;

        public FactoryPool(Pools.SynchronizedPool source, Factory factory, Resetter resetter) {
            this.source = source;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public final T acquire() {
            T result = this.source.acquire();
            // An empty pool is not an error: a new instance is made, and its class is logged when
            // VERBOSE logging is on for the FactoryPools tag.
            if (result == null) {
                result = this.factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    StringBuilder c = MessageBuilder.build("Created new ");
                    c.append(result.getClass());
                    Log.v("FactoryPools", c.toString());
                }
            }
            if (result instanceof Poolable) {
                Poolable poolable = (Poolable) result;
                poolable.getState().inPool = false;
            }
            return result;
        }

        @Override
        public final boolean release(T instance) {
            if (instance instanceof Poolable) {
                Poolable poolable = (Poolable) instance;
                // The flag is set and reset runs before the pool decides. If the pool is full,
                // release returns false, yet the object stays marked and reset. The androidx pool
                // throws IllegalStateException when the same instance is released twice.
                poolable.getState().inPool = true;
            }
            this.resetter.reset(instance);
            return this.source.release(instance);
        }
    }

    public interface Resetter<T> {
        void reset(T t);
    }
}
