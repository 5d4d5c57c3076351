package app.logging;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.prng.DigestRandomGenerator;
import org.bouncycastle.crypto.prng.RandomGenerator;

public class PrfEngine extends PrfBase {

    public RandomGenerator engine = new DigestRandomGenerator(new SHA1Digest());

    @Override
    public void updateBlock(byte[] data, short offset, short len) {
        byte[] copy = ArrayFactory.makeTransientByteArray(len, (byte) 1);
        ApduBytes.copyBytes(data, offset, copy, (short) 0, len);
        // Mix the new material and the current seed into a fresh seed.
        this.engine.addSeedMaterial(copy);
    }

    @Override
    public void generateOutput(byte[] output, short offset, short len) throws CardException {
        // The state is refreshed once all of its bytes have been handed out.
        this.engine.nextBytes(output, offset, len);
    }
}
