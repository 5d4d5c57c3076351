package app.ec;

import app.endo.EndoCallback;

/**
 * A point on an elliptic curve, with the curve that keeps the point's precomputations.
 */
public class ECPointValue {
    public final Curve curve;

    public ECPointValue(Curve curve) {
        this.curve = curve;
    }

    /** Keeps one precomputation per point and name, made by the callback when missing. */
    public static class Curve {
        private final java.util.Map<String, Object> store = new java.util.HashMap<>();

        public synchronized Object precompute(ECPointValue point, String name, EndoCallback callback) {
            String key = System.identityHashCode(point) + name;
            Object result = callback.precompute(store.get(key));
            store.put(key, result);
            return result;
        }
    }
}
