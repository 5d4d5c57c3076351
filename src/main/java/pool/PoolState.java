package pool;

/** Pool bookkeeping of a poolable object. */
public final class PoolState {
    private PoolState() {
    }

    /** Whether the object is in its pool (true) or handed out (false). */
    public static final class State {
        public boolean inPool;
    }
}
