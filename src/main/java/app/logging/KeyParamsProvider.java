/*
 * Supplies, stores and generates Bouncy Castle cipher parameters, drawing key generation from a
 * caller-supplied SecureRandom.
 */
package app.logging;

import java.security.SecureRandom;

public interface KeyParamsProvider {
    org.bouncycastle.crypto.CipherParameters createParams();
    void setParams(org.bouncycastle.crypto.CipherParameters params);
    org.bouncycastle.crypto.KeyGenerationParameters generateKey(SecureRandom random);
}
