/*
 * Holds shared BigInteger constants; the private constructor stops the class from being
 * instantiated.
 */
package app.ec;

import java.math.BigInteger;

/**
 * Shared BigInteger constants.
 */
public final class BigConstants {
    public static final BigInteger one = BigInteger.ONE;

    private BigConstants() {
    }
}
