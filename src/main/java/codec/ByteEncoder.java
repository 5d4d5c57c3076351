package codec;

import android.util.Base64;

/** Base64 text of a byte range, on one line (a header value). */
public final class ByteEncoder {
    private ByteEncoder() {
    }

    public static byte[] encode(byte[] bytes, int length) {
        return Base64.encode(bytes, 0, length, Base64.NO_WRAP);
    }
}
