package app.logging;

/** An elliptic-curve public key: its encoded point read into a buffer (returns the length) and set from one. */
public interface ChannelEndpoint extends KeyMaterial3 {
    short readData(byte[] readBuffer, short bytesReceived) throws CardException;

    void sendData(byte[] sendBuffer, short offset, short length) throws CardException;
}
