package app.endo;

import app.ec.ECPointValue;

/**
 * An endomorphism of a curve: maps a point to its image.
 */
public interface EndoParams {
    ECPointValue map(ECPointValue point);
}
