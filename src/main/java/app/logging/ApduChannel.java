/*
 * Holds an elliptic-curve public point in a BigNumber delegate, on top of the EcdhKeyExchange
 * state, and converts it to and from Bouncy Castle ECPublicKeyParameters. setParams stores the
 * point in uncompressed form. createParams decodes the stored point against the local domain
 * parameters, but only when both the inherited readiness and the delegate are set. readData and
 * sendData pass buffers straight to the delegate, and resetState clears both layers.
 */
package app.logging;

public class ApduChannel extends EcdhKeyExchange implements ChannelEndpoint {

    @Override
    public org.bouncycastle.crypto.CipherParameters createParams() {
        if (!isKeyReady()) {
            // Throws with reason code 2 before any point decoding is attempted.
            CardException.throwIt((short) 2);
        }
        org.bouncycastle.crypto.params.ECDomainParameters domainParams = createLocalParams();
        return new org.bouncycastle.crypto.params.ECPublicKeyParameters(domainParams.getCurve().decodePoint(delegate.getFieldElement(
                (byte) 1)), domainParams);
    }

    @Override
    public void setParams(org.bouncycastle.crypto.CipherParameters message) {
        delegate.setEncoded(((org.bouncycastle.crypto.params.ECPublicKeyParameters) message).getQ().getEncoded(false));
    }

    public BigNumber delegate = new BigNumber();

    public ApduChannel(byte statusWord, short expectedBytes) {
        super(statusWord, expectedBytes);
    }

    public ApduChannel(org.bouncycastle.crypto.params.ECPublicKeyParameters apduKey) {
        super(apduKey);
        // Stores the key's point after the base constructor has run, so isKeyReady can become true
        // without a separate setParams call.
        setParams(apduKey);
    }

    @Override
    public short readData(byte[] readBuffer, short bytesReceived) throws CardException {
        return delegate.readFrom(readBuffer, bytesReceived);
    }

    @Override
    public boolean isKeyReady() {
        return isReady() && delegate.isSet();
    }

    @Override
    public void resetState() {
        super.resetState();
        delegate.reset();
    }

    @Override
    public void sendData(byte[] sendBuffer, short offset, short length) throws CardException {
        delegate.writeTo(sendBuffer, offset, length);
    }
}
