package app.endo;

import app.ec.ECPointValue;

/**
 * Makes the image of a point under an endomorphism, reusing an earlier result for the same
 * endomorphism.
 */
public class EndoCallback {
    public final EndoParams params;
    public final ECPointValue point;

    public EndoCallback(EndoParams params, ECPointValue point) {
        this.params = params;
        this.point = point;
    }

    public Object precompute(Object existing) {
        if (existing instanceof EndoResult && ((EndoResult) existing).params == params) {
            return existing;
        }
        return new EndoResult(params, params.map(point));
    }
}
