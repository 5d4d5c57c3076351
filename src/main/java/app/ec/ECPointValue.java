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
        private final java.util.Map<ECPointValue, java.util.Map<String, Object>> store = new java.util.WeakHashMap<>();

        public synchronized Object precompute(ECPointValue point, String name, EndoCallback callback) {
            java.util.Map<String, Object> table = store.computeIfAbsent(point, p -> new java.util.HashMap<>());
            Object result = callback.precompute(table.get(name));
            table.put(name, result);
            return result;
        }
    }
}
