package app.logging;

public class ApduChannel extends ApduChannelBase implements ChannelEndpoint {

    @Override
    public b9.g_2 getMessage() {
        if (!isReady()) {
            CardException.throwIt((short) 2);
        }
        l9.j_2 domainParams = getDomainParameters();
        return new l9.n_2(domainParams.a.f(delegate.encodeKey(
                (byte) 1)), domainParams);
    }

    @Override
    public void applyMessage(b9.g_2 message) {
        delegate.importKey(((l9.n_2) message).a.e());
    }

    public ChannelDelegate delegate = new ChannelDelegate();

    public ApduChannel(byte statusWord, short expectedBytes) {
        super(statusWord, expectedBytes);
    }

    public ApduChannel(l9.n_2 apduKey) {
        super(apduKey);
        applyMessage(apduKey);
    }

    @Override
    public short readData(byte[] readBuffer, short bytesReceived) throws CardException {
        return delegate.read(readBuffer, bytesReceived);
    }

    @Override
    public boolean isReady() {
        return checkReady() && delegate.isInitialized();
    }

    @Override
    public void reset() {
        super.reset();
        delegate.clear();
    }

    @Override
    public void sendData(byte[] sendBuffer, short offset, short length) throws CardException {
        delegate.write(sendBuffer, offset, length);
    }
}
