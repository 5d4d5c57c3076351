/*
 * Holds elliptic-curve domain values and turns them into Bouncy Castle domain and key-generation
 * parameters. Values come from a named SEC curve chosen by type and field size, from an existing
 * key's domain via applyParams, or piece by piece through the read and set methods.
 * createLocalParams rebuilds a domain from those fields once isReady holds. generateKey prefers
 * that local domain and otherwise falls back to the named curve, which resetState makes the only
 * option again.
 */
package app.logging;

import java.math.BigInteger;
import java.security.SecureRandom;
import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECKeyParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.util.Arrays;

public abstract class EcdhKeyExchange extends EcKeyExchangeBase implements TlsKeyExchange {
    /**
     * xCoord and yCoord hold coefficients a and b, zCoord the encoded base point, wCoord the
     * order, and vCoord the prime modulus, which stays unset for a binary curve.
     */
    public BigNumber xCoord = new BigNumber();
    public BigNumber yCoord = new BigNumber();
    public BigNumber zCoord = new BigNumber();
    public BigNumber wCoord = new BigNumber();
    public BigNumber vCoord = new BigNumber();
    /**
     * peerValue serves as the cofactor; hasPeerValue marks it set, and both getPeerValue and
     * isReady check that flag.
     */
    public boolean hasPeerValue;
    public short peerValue;
    /**
     * paramA to paramC are the binary field's reduction exponents; a nonzero paramA is accepted by
     * isReady in place of vCoord.
     */
    public short paramA;
    public short paramB;
    public short paramC;

    public EcdhKeyExchange(ECKeyParameters publicKeyData) {
        boolean compressed;
        boolean binary;
        compressed = ((AsymmetricKeyParameter) publicKeyData).isPrivate();
        ECCurve curve = publicKeyData.getParameters().getCurve();
        binary = curve instanceof ECCurve.F2m;
        // The code combines whether the key is private with whether the field is binary: 10
        // private binary, 12 private prime, 9 public binary, 11 public prime.
        this.curveType = compressed ? (binary ? (byte) 10 : (byte) 12) : (binary ? (byte) 9 : (byte) 11);
        this.curveId = (short) curve.getFieldSize();
        applyParams(publicKeyData.getParameters());
    }

    // Looks up the named secp/sect curve matching the key type and size
    public static ECDomainParameters createDomainParams(byte curveType, short curveId) {
        String name;
        // Prime sizes accept only type 11 or 12, binary sizes only 9 or 10; another size, or a
        // type from the wrong family, raises error 1. For example (12, 256) gives secp256r1 and
        // (9, 163) gives sect163r1.
        switch (curveId) {
            case 112:
            case 128:
            case 160:
            case 192:
            case 256:
                if (curveType != 12 && curveType != 11)
                    CardException.throwIt((short) 1);
                name = new StringBuilder("secp").append(curveId).append("r1").toString();
                break;
            case 113:
            case 131:
            case 163:
            case 193:
                if (curveType != 10 && curveType != 9)
                    CardException.throwIt((short) 1);
                name = new StringBuilder("sect").append(curveId).append("r1").toString();
                break;
            default:
                CardException.throwIt((short) 1);
                name = "";
        }
        X9ECParameters curveParams = SECNamedCurves.getByName(name);
        return new ECDomainParameters(curveParams.getCurve(), curveParams.getG(), curveParams.getN(), curveParams.getH(), Arrays.clone(curveParams.getSeed()));
    }

    public ECDomainParameters createLocalParams() {
        ECCurve curve;
        // Throws error 2 unless the curve values, the peer value and the field (vCoord, or paramA
        // for a binary curve) are set.
        if (!isReady()) CardException.throwIt((short) 2);
        if (vCoord.isSet()) {
            // A set modulus selects a prime curve from q, a and b; order and cofactor are given to
            // the domain below instead.
            curve = new ECCurve.Fp(vCoord.toBigInteger(), xCoord.toBigInteger(), yCoord.toBigInteger(), null, null);
        } else {
            // Otherwise curveId is the field degree and paramA to paramC the reduction exponents,
            // with wCoord and peerValue as order and cofactor.
            curve = new ECCurve.F2m(curveId, paramA, paramB, paramC, xCoord.toBigInteger(), yCoord.toBigInteger(), wCoord.toBigInteger(), BigInteger.valueOf(peerValue));
        }
        // The base point is decoded against the curve just built, so zCoord must hold an encoding
        // valid on it.
        return new ECDomainParameters(curve, curve.decodePoint(zCoord.getFieldElement((byte) 1)), wCoord.toBigInteger(), BigInteger.valueOf(peerValue), null);
    }

    public final void applyParams(ECDomainParameters dParams) {
        xCoord.setValue(dParams.getCurve().getA().toBigInteger());
        yCoord.setValue(dParams.getCurve().getB().toBigInteger());
        // The point is stored uncompressed; the cofactor on the next line is narrowed to a short
        // and also sets hasPeerValue.
        zCoord.setEncoded(dParams.getG().getEncoded(false));
        wCoord.setValue(dParams.getN());
        setPeerValue(dParams.getH().shortValue());
        ECCurve curve = dParams.getCurve();
        if (curve instanceof ECCurve.Fp) {
            ECCurve.Fp primeParams = (ECCurve.Fp) curve;
            // Only the prime branch sets vCoord; the binary branch leaves it as it was and fills
            // the reduction exponents.
            vCoord.setValue(primeParams.getQ());
        } else {
            ECCurve.F2m charParams = (ECCurve.F2m) curve;
            setCurveParams((short) charParams.getK1(), (short) charParams.getK2(), (short) charParams.getK3());
        }
    }

    public EcdhKeyExchange(byte curveType, short curveId) {
        this.curveId = curveId;
        this.curveType = curveType;
        // createDomainParams raises error 1 unless type and id name a supported curve; otherwise
        // its values fill the fields.
        applyParams(createDomainParams(curveType, curveId));
    }

    public static KeyGenerationParameters createKeyGenerator(byte curveType, short curveId, SecureRandom rng) {
        // Type 5 maps to the prime family (11) and any other type to the binary family (9), so (5,
        // 192) gives secp192r1 while (3, 192) raises error 1.
        byte algId = curveType == 5 ? (byte) 11 : (byte) 9;
        return new ECKeyGenerationParameters(createDomainParams(algId, curveId), rng);
    }

    @Override
    public short getPeerValue() throws CardException {
        if (!hasPeerValue) {
            CardException.throwIt((short) 2);
        }
        return peerValue;
    }

    @Override
    public short readXCoord(byte[] data, short pos) throws CardException {
        // Each read and write method passes the buffer, offset and length straight to the matching
        // BigNumber.
        return xCoord.readFrom(data, pos);
    }

    @Override
    public short readYCoord(byte[] data, short pos) throws CardException {
        return yCoord.readFrom(data, pos);
    }

    @Override
    public short readZCoord(byte[] data, short pos) throws CardException {
        return zCoord.readFrom(data, pos);
    }

    @Override
    public short readWCoord(byte[] data, short pos) throws CardException {
        return wCoord.readFrom(data, pos);
    }

    @Override
    public short readVCoord(byte[] data, short pos) throws CardException {
        return vCoord.readFrom(data, pos);
    }

    @Override
    public void writeXCoord(byte[] data, short pos, short length) throws CardException {
        xCoord.writeTo(data, pos, length);
    }

    @Override
    public void writeYCoord(byte[] data, short pos, short length) throws CardException {
        yCoord.writeTo(data, pos, length);
    }

    @Override
    public void writeZCoord(byte[] data, short pos, short length) throws CardException {
        zCoord.writeTo(data, pos, length);
    }

    @Override
    public void writeWCoord(byte[] data, short pos, short length) throws CardException {
        wCoord.writeTo(data, pos, length);
    }

    @Override
    public void writeVCoord(byte[] data, short pos, short length) throws CardException {
        vCoord.writeTo(data, pos, length);
    }

    @Override
    public void setPeerValue(short peerValue) {
        this.peerValue = peerValue;
        hasPeerValue = true;
    }

    @Override
    public void setCurveSize(short curveSize) throws CardException {
        // paramA takes the size while paramB and paramC become zero; a nonzero size satisfies the
        // field part of isReady.
        setCurveParams(curveSize, (short) 0, (short) 0);
    }

    @Override
    public void setCurveParams(short paramA, short paramB, short paramC) throws CardException {
        this.paramA = paramA;
        this.paramB = paramB;
        this.paramC = paramC;
    }

    public boolean isReady() {
        return xCoord.isSet() &&
                yCoord.isSet() &&
                zCoord.isSet() &&
                wCoord.isSet() &&
                hasPeerValue &&
                (vCoord.isSet() || paramA != 0);
    }

    @Override
    public KeyGenerationParameters generateKey(SecureRandom rng) {
        // For a pair that is not supported, the fallback raises error 1.
        if (isReady()) {
            return new ECKeyGenerationParameters(createLocalParams(), rng);
        } else {
            return new ECKeyGenerationParameters(createDomainParams(curveType, curveId), rng);
        }
    }

    @Override
    public void resetState() {
        // hasPeerValue is cleared, so getPeerValue throws error 2 afterwards. isReady also turns
        // false because the coordinates are cleared.
        hasPeerValue = false;
        xCoord.reset();
        yCoord.reset();
        zCoord.reset();
        wCoord.reset();
        vCoord.reset();
        // Zeroing paramA matters because isReady accepts a nonzero paramA in place of vCoord.
        peerValue = (short) 0;
        paramC = (short) 0;
        paramB = (short) 0;
        paramA = (short) 0;
    }
}
