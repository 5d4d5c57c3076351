/*
 * Runnable whose run calls processPending on the captured ReaderConnection. A separate static
 * path, invokeCached, rebuilds a method name with decode, looks the method up by reflection on a
 * class from ResourceLoader, keeps it in ResourceLoader's shared method cache and calls it
 * statically with an int. After the first call, later calls skip loading and decoding and go
 * straight to the cached Method.
 */
package app.logging;

import android.graphics.Color;
import android.view.ViewConfiguration;

import app.reflect.ResourceLoader;

import java.lang.reflect.Method;
import java.util.HashMap;

public final class ReflectiveRunnable implements Runnable {

    private final ReaderConnection readerConnection;

    public ReflectiveRunnable(ReaderConnection readerConnection) {
        this.readerConnection = readerConnection;
    }

    @Override
    public final void run() {
        this.readerConnection.processPending();
    }

    private static final byte[] ENCODED = {};
    private static final int SEED;

    // Rebuilds a method name from the encoded table and stores it in out[0].
    private static void decode(byte lengthKey, byte offsetKey, short valueKey, Object[] out) {
        byte[] data = ENCODED;
        // Keys are linear: the name length is 1 - 3 * lengthKey and the first character code is
        // 118 - 4 * valueKey.
        int value = 118 - valueKey * 4;
        int length = 1 - lengthKey * 3;
        int index = offsetKey + 4;
        byte[] chars = new byte[length];
        int last = length - 1;
        int position;
        if (data == null) {
            int start;
            index = start = index;
            position = 0;
            value = last + start;
        } else {
            position = 0;
        }
        while (true) {
            // Each step stores the running value as one byte, then moves one entry further in the
            // table and adds that entry, so the table holds differences between consecutive
            // characters.
            chars[position] = (byte) value;
            if (position == last) {
                // The String(byte[], int) constructor uses its int as the high byte of every char,
                // so each byte maps to one char in the range 0 to 255.
                out[0] = new String(chars, 0);
                return;
            }
            index++;
            position++;
            value += data[index];
        }
    }

    // Resolves the target method once, caches it and invokes it with the given value.
    public static int invokeCached(int value) {
        try {
            try {
                Object[] args = {value};
                HashMap cache = ResourceLoader.methodCache;
                Object method = cache.get(-1377888255);
                // The lookup work runs only when the fixed cache key has no entry yet.
                if (method == null) {
                    Class target = (Class) ResourceLoader.loadClass((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 892,
                            Color.red(0) + 19, (char) ((ViewConfiguration.getEdgeSlop() >> 16) + 26243));
                    byte lengthKey = (byte) 0;
                    byte offsetKey = (byte) (lengthKey - 1);
                    Object[] name = new Object[1];
                    decode(lengthKey, offsetKey, (byte) (offsetKey + 1), name);
                    method = target.getMethod((String) name[0], int.class);
                    cache.put(-1377888255, method);
                }
                // The null receiver means the target must be a static method taking an int; its
                // boxed result is unboxed to int.
                return (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                // Any caught throwable with a cause is replaced by that cause, so an
                // InvocationTargetException surfaces as the target's own exception.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * The generic throws clause lets any Throwable, checked or not, leave unwrapped; the
     * RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        SEED = 51;
    }
}
