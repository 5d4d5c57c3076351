/*
 * Holds Diffie-Hellman style group parameters in three BigNumber slots and turns them into Bouncy
 * Castle DSA parameter objects, either for key-pair generation or for use as a key. setParams
 * fills the slots from a DSAKeyParameters, and createParams and generateKey rebuild parameters
 * from them in the same p, q, g order, so a round trip keeps each value in place. When any slot is
 * unset, generateKey falls back to a fixed table chosen by the size stored in curveId. The process
 * and length methods move each slot to or from a channel buffer, and resetState empties all three.
 */
package app.logging;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.params.DSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.DSAKeyParameters;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAValidationParameters;

public class DhKeyExchange extends EcKeyExchangeBase implements KeyExchangeProtocol {

    /**
     * Holds p, the prime, taken from getP in setParams and passed first to DSAParameters.
     */
    public BigNumber primeKeys;
    /**
     * Despite its name, holds q: setParams stores getQ here, and createParams and generateKey pass
     * it second, the position DSAParameters gives to q.
     */
    public BigNumber generatorKeys;
    /**
     * Holds g, stored from getG and passed third to DSAParameters.
     */
    public BigNumber publicKeys;

    /**
     * Passed as the private flag of the DSAKeyParameters that createParams builds, so true yields
     * a private-key parameter object.
     */
    public boolean serverMode;


    /**
     * Stores the size in curveId and the group byte in curveType, both inherited, and leaves all
     * three slots unset, so isKeyReady is false until they are filled.
     */
    public DhKeyExchange(byte keyGroup, short keySize) {
        this.primeKeys = new BigNumber();
        this.generatorKeys = new BigNumber();
        this.publicKeys = new BigNumber();

        curveId = keySize;
        curveType = keyGroup;
    }

    /**
     * Builds generation parameters from a fixed table of p, q, g, seed and counter keyed by bit
     * size. Only 512, 768 and 1024 have entries, so a size such as 576 ends in error 1. The seed
     * and counter are wrapped as DSAValidationParameters alongside the group.
     */
    public static KeyGenerationParameters createDhParams(short keySize, SecureRandom rand) {
        BigInteger prime, gen, order, seed;
        int counter;
        switch(keySize) {
            case 512:
                counter = 123;
                prime = new BigInteger("fca682ce8e12caba26efccf7110e526db078b05edecbcd1eb4a208f3ae1617ae01f35b91a47e6df63413c5e12ed0899bcd132acd50d99151bdc43ee737592e17", 16);
                order = new BigInteger("962eddcc369cba8ebb260ee6b6a126d9346e38c5", 16);
                gen = new BigInteger("678471b27a9cf44ee91a49c5147db1a9aaf244f05a434d6486931d2d14271b9e35030b71fd73da179069b32e2935630e1c2062354d0da20a6c416e50be794ca4", 16);
                seed = new BigInteger("b869c82b35d70e1b1ff91b28e37a62ecdc34409b", 16);
                break;
            case 768:
                counter = 263;
                prime = new BigInteger("e9e642599d355f37c97ffd3567120b8e25c9cd43e927b3a9670fbec5d890141922d2c3b3ad2480093799869d1e846aab49fab0ad26d2ce6a22219d470bce7d777d4a21fbe9c270b57f607002f3cef8393694cf45ee3688c11a8c56ab127a3daf", 16);
                order = new BigInteger("9cdbd84c9f1ac2f38d0f80f42ab952e7338bf511", 16);
                gen = new BigInteger("30470ad5a005fb14ce2d9dcd87e38bc7d1b1c5facbaecbe95f190aa7a31d23c4dbbcbe06174544401a5b2c020965d8c2bd2171d3668445771f74ba084d2029d83c1c158547f3a9f1a2715be23d51ae4d3e5a1f6a7064f316933a346d3f529252", 16);
                seed = new BigInteger("77d0f8c4dad15eb8c4f2f8d6726cefd96d5bb399", 16);
                break;
            case 1024:
                counter = 92;
                prime = new BigInteger("fd7f53811d75122952df4a9c2eece4e7f611b7523cef4400c31e3f80b6512669455d402251fb593d8d58fabfc5f5ba30f6cb9b556cd7813b801d346ff26660b76b9950a5a49f9fe8047b1022c24fbba9d7feb7c61bf83b57e7c6a8a6150f04fb83f6d3c51ec3023554135a169132f675f3ae2b61d72aeff22203199dd14801c7", 16);
                order = new BigInteger("9760508f15230bccb292b982a2eb840bf0581cf5", 16);
                gen = new BigInteger("f7e1a085d69b3ddecbbcab5c36b857b97994afbbfa3aea82f9574c0b3d0782675159578ebad4594fe67107108180b449167123e84c281613b7cf09328cc8a6e13c167a8b547c8d28e0a3ae1e2bb3a675916ea37f0bfa213562f1fb627a01243bcca4f1bea8519089a883dfe15ae59f06928b665e807b552564014c3bfecf492a", 16);
                seed = new BigInteger("8d5155894229d5e689ee01e6018a237e2cae64cd", 16);
                break;
            default:
                // The assignments that follow give every local a value on this path too, which
                // Java requires because throwIt is an ordinary method call.
                CardException.throwIt((short) 1);
                counter = 0;
                prime = null;
                order = null;
                gen = null;
                seed = null;
                break;
        }
        return new DSAKeyGenerationParameters(rand, new DSAParameters(prime, order, gen, new DSAValidationParameters(seed.toByteArray(), counter)));
    }

    @Override
    public CipherParameters createParams() {
        // Raises error 2 if any of the three slots is unset.
        if (!isKeyReady())
            CardException.throwIt((short) 2);
        return new DSAKeyParameters(serverMode, new DSAParameters(primeKeys.toBigInteger(),
                generatorKeys.toBigInteger(), publicKeys.toBigInteger()));
    }

    @Override
    public void processPeerData(byte[] channelBuffer, short offset, short length) throws CardException {
        // Peer data goes to the prime slot, own data to generatorKeys and shared data to
        // publicKeys; the length methods below use the same slot for each role.
        primeKeys.writeTo(channelBuffer, offset, length);
    }

    @Override
    public KeyGenerationParameters generateKey(SecureRandom rand) {
        // Stored parameters are reused only when all three slots are set; a partly filled object
        // falls back to the table for curveId and ignores the slots it has.
        if (isKeyReady())
            return new DSAKeyGenerationParameters(rand, new DSAParameters(primeKeys.toBigInteger(),
                    generatorKeys.toBigInteger(), publicKeys.toBigInteger()));
        return createDhParams(curveId, rand);
    }

    @Override
    public void setParams(CipherParameters keyParams) {
        // The cast throws ClassCastException for any other parameter type.
        DSAKeyParameters dhKeyParams = (DSAKeyParameters)keyParams;

        primeKeys.setValue(dhKeyParams.getParameters().getP());
        generatorKeys.setValue(dhKeyParams.getParameters().getQ());
        publicKeys.setValue(dhKeyParams.getParameters().getG());
    }

    public DhKeyExchange(DSAKeyParameters dhParams) {
        // A private key selects group 8, a public one 7. The size is the prime's bit length, so a 1024-bit prime gives 1024.
        this(dhParams.isPrivate() ? (byte) 8 : (byte) 7, (short)dhParams.getParameters().getP().bitLength());
        // Runs after this(...) has set the type and size, so the slots receive p, q and g of the
        // given key.
        setParams(dhParams);
    }

    @Override
    public void processOwnData(byte[] channelBuffer, short offset, short length) throws CardException {
        generatorKeys.writeTo(channelBuffer, offset, length);
    }

    @Override
    public boolean isKeyReady() {
        return primeKeys.isSet() && generatorKeys.isSet() && publicKeys.isSet();
    }

    @Override
    public short readKeyLength(byte[] buf, short offset){
        return primeKeys.readFrom(buf, offset);
    }

    @Override
    public void resetState(){
        // Emptying all three makes isKeyReady false, so a later generateKey uses the fixed table
        // again and createParams raises error 2.
        primeKeys.reset();
        generatorKeys.reset();
        publicKeys.reset();
    }

    @Override
    public void processSharedData(byte[] channelBuffer, short offset, short length) throws CardException {
        publicKeys.writeTo(channelBuffer, offset, length);
    }

    @Override
    public short writeKeyLength(byte[] buf, short offset) {
        return publicKeys.readFrom(buf, offset);
    }

    @Override
    public short writeOwnKeyLength(byte[] buf, short offset){
        return generatorKeys.readFrom(buf, offset);
    }
}
