/*
 * Stores a one-byte curve type and a short curve id for an elliptic-curve key exchange and returns
 * them through the getters, leaving key readiness, key generation, parameter creation and setting,
 * and state reset to subclasses.
 */
package app.logging;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;
import java.security.SecureRandom;

public abstract class EcKeyExchangeBase implements KeyParamsProvider, Apdu {
    public byte curveType;
    public short curveId;

    @Override
    public byte getCurveType() {
        return curveType;
    }

    @Override
    public short getCurveId() {
        return curveId;
    }

    @Override
    public abstract boolean isKeyReady();

    @Override
    public abstract KeyGenerationParameters generateKey(SecureRandom rng);

    @Override
    public abstract CipherParameters createParams();

    @Override
    public abstract void setParams(CipherParameters params);

    @Override
    public abstract void resetState();
}
