package app.logging;

import java.math.BigInteger;
import java.security.SecureRandom;
import b9.m_2;
import l9.j_2;
import l9.k_2;
import l9.l_2;
import w9.d_2;

public abstract class EcdhKeyExchange extends EcKeyExchangeBase implements TlsKeyExchange {
    public BigNumber xCoord = new BigNumber();
    public BigNumber yCoord = new BigNumber();
    public BigNumber zCoord = new BigNumber();
    public BigNumber wCoord = new BigNumber();
    public BigNumber vCoord = new BigNumber();
    public boolean hasPeerValue;
    public short peerValue;
    public short paramA;
    public short paramB;
    public short paramC;

    public EcdhKeyExchange(l_2 publicKeyData) {
        boolean compressed;
        boolean binary;
        compressed = ((l9.b_2) publicKeyData).a;
        d_2 curve = publicKeyData.a.a;
        binary = curve instanceof d_2.c_2;
        // A set flag gives type 10 (binary) or 12 (prime), a clear flag gives 9 or 11;
        // createDomainParams accepts these pairs.
        this.curveType = compressed ? (binary ? (byte) 10 : (byte) 12) : (binary ? (byte) 9 : (byte) 11);
        this.curveId = (short) curve.j();
        applyParams(publicKeyData.a);
    }

    // Looks up the named secp/sect curve matching the key type and size
    public static j_2 createDomainParams(byte curveType, short curveId) {
        String name;
        // Prime sizes need type 11 or 12 and binary sizes need 9 or 10; any other pair throws
        // error 1. For example, 256 builds "secp256r1".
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
        a9.b_2 curveParams = v8.a_2.e(name);
        return new j_2(curveParams.a, curveParams.d(), curveParams.a_6, curveParams.b, sa.a_2.a(curveParams.a_7));
    }

    public j_2 createLocalParams() {
        d_2 curve;
        // Throws error 2 unless every coordinate and the peer value are set.
        if (!isReady()) CardException.throwIt((short) 2);
        // A set vCoord selects the prime-field form. Otherwise the curve is built from curveId and
        // paramA..paramC.
        if (vCoord.isSet()) {
            curve = new d_2.d_3(vCoord.toBigInteger(), xCoord.toBigInteger(), yCoord.toBigInteger(), null, null);
        } else {
            curve = new d_2.c_2(curveId, paramA, paramB, paramC, xCoord.toBigInteger(), yCoord.toBigInteger(), wCoord.toBigInteger(), BigInteger.valueOf(peerValue));
        }
        // zCoord holds an encoded point and is decoded on the curve, not used as a plain number.
        return new j_2(curve, curve.f(zCoord.getFieldElement((byte) 1)), wCoord.toBigInteger(), BigInteger.valueOf(peerValue), null);
    }

    public final void applyParams(j_2 dParams) {
        xCoord.setValue(dParams.a.a_5.s());
        yCoord.setValue(dParams.a.b_4.s());
        zCoord.setEncoded(dParams.a_5.e());
        wCoord.setValue(dParams.g);
        // This also sets hasPeerValue, which isReady and getPeerValue depend on.
        setPeerValue(dParams.h.shortValue());
        d_2 curve = dParams.a;
        // Only one branch runs, so vCoord stays unset for the other curve form and the three
        // params stay unchanged for the prime form.
        if (curve instanceof d_2.d_3) {
            d_2.d_3 primeParams = (d_2.d_3) curve;
            vCoord.setValue(primeParams.c);
        } else {
            d_2.c_2 charParams = (d_2.c_2) curve;
            setCurveParams((short) charParams.c, (short) charParams.d, (short) charParams.e);
        }
    }

    public EcdhKeyExchange(byte curveType, short curveId) {
        this.curveId = curveId;
        this.curveType = curveType;
        applyParams(createDomainParams(curveType, curveId));
    }

    public static m_2 createKeyGenerator(byte curveType, short curveId, SecureRandom rng) {
        // Type 5 maps to 11 and any other type to 9, so curveId must then be a prime size or a
        // binary size to match.
        byte algId = curveType == 5 ? (byte) 11 : (byte) 9;
        return new k_2(createDomainParams(algId, curveId), rng);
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
        // A single size leaves paramB and paramC at zero.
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
                (vCoord.isSet() || peerValue != 0);
    }

    @Override
    public m_2 generateKey(SecureRandom rng) {
        // An incomplete set of loaded values falls back to the named curve for curveType and
        // curveId.
        if (isReady()) {
            return new k_2(createLocalParams(), rng);
        } else {
            return new k_2(createDomainParams(curveType, curveId), rng);
        }
    }

    @Override
    public void resetState() {
        // hasPeerValue keeps its value, so getPeerValue returns 0 afterwards. isReady still turns
        // false because the coordinates are cleared.
        xCoord.reset();
        yCoord.reset();
        zCoord.reset();
        wCoord.reset();
        vCoord.reset();
        peerValue = (short) 0;
        paramC = (short) 0;
        paramB = (short) 0;
        paramA = (short) 0;
    }
}
