/*
 * Stateless singleton FrameCallback that forwards each frame, length and status unchanged to
 * ApduTransport.sendFrameWide.
 */
package app.logging;

final class ShortByteCallbackAdapter implements FrameCallback {
    public static final ShortByteCallbackAdapter INSTANCE = new ShortByteCallbackAdapter();

    public ShortByteCallbackAdapter() {
    }

    @Override
    public final void onFrame(byte[] frame, Short length, Byte status) {
        ApduTransport.sendFrameWide(frame, length, status);
    }
}
