/*
 * Adds a ChannelDelegate to SecureApduChannelBase that holds key data and carries the channel's
 * reads and writes. getMessage combines the delegate's key data with a field of the base's
 * message, and only when both the base and the delegate are ready. applyMessage stores key data
 * taken from an incoming message, and the key-based constructor calls it right after the base
 * constructor.
 */
package app.logging;

public class SecureApduChannel extends SecureApduChannelBase implements SecureChannelEndpoint {


    @Override
    public void transmitData(byte[] sendBuffer, short offset, short length) throws CardException {
        delegate.write(sendBuffer, offset, length);
    }

    @Override
    public boolean isReady() {
        return super.isReady() && delegate.isInitialized();
    }

    public ChannelDelegate delegate = new ChannelDelegate();

    @Override
    public short receiveData(byte[] readBuffer, short bytesReceived) {
        return delegate.read(readBuffer, bytesReceived);
    }

    @Override
    public void reset() {
        super.reset();
        delegate.clear();
    }

    @Override
    public b9.g_2 getMessage() {
        if (!isReady()) {
            CardException.throwIt((short) 2);
        }
        return new l9.g_2(delegate.getKeyData(), ((l9.e_2) super.getMessage()).a);
    }

    @Override
    public void applyMessage(b9.g_2 message) {
        delegate.setKeyData(((l9.g_2) message).a);
    }

    public SecureApduChannel(l9.g_2 sessionKeys) {
        super(sessionKeys);
        applyMessage(sessionKeys);
    }

    public SecureApduChannel(short statusWord) {
        super((byte) 8, statusWord);
    }
}
