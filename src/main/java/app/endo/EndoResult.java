package app.endo;

import app.ec.ECPointValue;

/**
 * Precomputed image of a point under an endomorphism.
 */
public class EndoResult {
    public final EndoParams params;
    public final ECPointValue point;

    public EndoResult(EndoParams params, ECPointValue point) {
        this.params = params;
        this.point = point;
    }
}
