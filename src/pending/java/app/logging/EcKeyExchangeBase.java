package app.logging;

import b9.g_2;
import b9.m_2;
import java.security.SecureRandom;

public abstract class EcKeyExchangeBase implements KeyParamsProvider, Apdu {
    /**
     * Subclass constructors set curveType and curveId, and the named-curve lookup reads both of
     * them.
     */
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
    public abstract m_2 generateKey(SecureRandom rng);

    @Override
    public abstract g_2 createParams();

    @Override
    public abstract void setParams(g_2 params);

    @Override
    public abstract void resetState();
}
