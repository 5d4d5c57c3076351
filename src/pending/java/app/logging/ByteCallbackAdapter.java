/*
 * Stateless singleton FrameCallback that forwards each frame, length and status unchanged to
 * ApduTransport.sendFrame.
 */
package app.logging;

final class ByteCallbackAdapter implements FrameCallback {
    public static final ByteCallbackAdapter INSTANCE = new ByteCallbackAdapter();

    public ByteCallbackAdapter() {
    }

    @Override
    public final void onFrame(byte[] frame, Short length, Byte status) {
        ApduTransport.sendFrame(frame, length, status);
    }
}
