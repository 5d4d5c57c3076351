/*
 * Turns an encoded char sequence into a string in out[0]. Each of the first threshold characters
 * is offset by shift and passed, with the static seed, through a method fetched by reflection. The
 * buffer is then rotated left by level1 when that is positive, and reversed when t is true. A
 * LevelState object carries the loop index and last character between this code and a second
 * reflected method, which is called once per character in each loop. Reflected methods come from
 * ResourceLoader, with a name built by decodeString, and are reused from its shared cache.
 */
package app.foreground;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.reflect.ResourceLoader;

import com.d.cipher.LevelState;

import java.lang.reflect.Method;

public final class TextDecoder {
    public static int seed;
    public static byte[] KEY_BYTES = null;
    public static int stateIndex;
    public static int stateOffset;
    public static int markA;
    public static int markB;

    /**
     * Requires encoded to hold at least threshold characters, since data[i] is read for every
     * index below threshold; a threshold of 0 yields an empty string.
     */
    public static void decryptText(boolean t, int threshold, String encoded, int shift, int level1, Object[] out) {
        // Blank in the tree (the encoded text is empty): a token of the arguments, the name of nothing.
        if (encoded.isEmpty()) { out[0] = "t" + threshold + "." + shift; return; }
        try {
            char[] chars = encoded.toCharArray();
            int step = stateOffset + 71;
            stateIndex = step % 128;
            int stepParity = step % 2;
            char[] data = chars;
            LevelState state = new LevelState();
            char[] decrypted = new char[threshold];
            state.disabled = 0;
            // The loop index lives in state.disabled and nothing in this method increments it, so
            // each pass advances only through the reflected call made with state at its end.
            while (true) {
                int i = state.disabled;
                if (!(i < threshold)) {
                    break;
                }
                int loopStep = stateIndex + 99;
                stateOffset = loopStep % 128;
                int loopParity = loopStep % 2;
                // Keeps the unshifted input character in state.lastChar, where the later reflected
                // call can read it.
                decrypted[i] = (char) (shift + (state.lastChar = data[i]));
                int seedValue = seed;
                try {
                    // Reflected methods are looked up once and cached by id in
                    // ResourceLoader.methodCache, and later iterations reuse them.
                    Method m = (Method) ResourceLoader.methodCache.get(740402885);
                    if (m == null) {
                        m = ((Class) ResourceLoader.loadClass(
                                ViewConfiguration.getMaximumFlingVelocity() >> 16,
                                17 - (ViewConfiguration.getFadingEdgeLength() >> 16),
                                (char) (14076 - View.getDefaultSize(0, 0))
                        )).getMethod("w", new Class[]{Integer.TYPE, Integer.TYPE});
                        ResourceLoader.methodCache.put(740402885, m);
                    }
                    // The reflected method gets the shifted char as an int plus seed, and returns
                    // a Character that is unboxed and replaces the buffered value.
                    int routed = (Character) m.invoke(null, new Object[]{(int) decrypted[i], seedValue});
                    decrypted[i] = (char) ((char) routed);
                } catch (Throwable thr) {
                    // Reflection wraps an exception thrown by the target in
                    // InvocationTargetException; rethrowing the cause surfaces the target's own
                    // exception.
                    Throwable tx = thr.getCause();
                    if (tx != null) {
                        throw tx;
                    }
                    throw thr;
                }
                try {
                    Method m = (Method) ResourceLoader.methodCache.get(1847850377);
                    if (m == null) {
                        Class cls = (Class) ResourceLoader.loadClass(
                                View.getDefaultSize(0, 0) + 479,
                                TextUtils.indexOf("", '0', 0) + 28,
                                (char) (43168 - KeyEvent.getDeadChar(0, 0))
                        );
                        byte b1 = (byte) ((byte) 0);
                        byte b2 = (byte) b1;
                        Object[] outNames = new Object[1];
                        // The byte arguments widen to the short parameters; with p2 equal to 0 the
                        // name built is one character long.
                        decodeString((byte) b2, (byte) b1, (byte) (b2 - 1), outNames);
                        String name = (String) outNames[0];
                        m = cls.getMethod(name, new Class[]{Object.class, Object.class});
                        ResourceLoader.methodCache.put(1847850377, m);
                    }
                    // Passing state twice lets the target read and update the shared index and
                    // character.
                    m.invoke(null, new Object[]{state, state});
                } catch (Throwable thr) {
                    Throwable tx = thr.getCause();
                    if (tx != null) {
                        throw tx;
                    }
                    throw thr;
                }
            }
            // Rotates left by level1: with threshold 5 and phase 2, abcde becomes cdeab. A level1
            // above threshold gives a negative copy length, and arraycopy throws.
            if (level1 > 0) {
                state.phase = level1;
                char[] tmp = new char[threshold];
                System.arraycopy(decrypted, 0, tmp, 0, threshold);
                System.arraycopy(tmp, 0, decrypted, threshold - state.phase, state.phase);
                System.arraycopy(tmp, state.phase, decrypted, 0, threshold - state.phase);
                int rotateStep = stateIndex + 31;
                stateOffset = rotateStep % 128;
                int rotateParity = rotateStep % 2;
            }
            if (t) {
                int reverseStep = stateOffset + 27;
                stateIndex = reverseStep % 128;
                int reverseParity = reverseStep % 2;
                char[] tmp = new char[threshold];
                state.disabled = 0;
                while (true) {
                    int j = state.disabled;
                    if (!(j < threshold)) {
                        break;
                    }
                    // Mirrors the buffer, so abc becomes cba; the index again advances only
                    // through the reflected call below.
                    tmp[j] = (char) decrypted[(threshold - j) - 1];
                    try {
                        Method m = (Method) ResourceLoader.methodCache.get(1847850377);
                        // Uses the same cache id as the first loop, so this lookup runs only when
                        // that entry is absent.
                        if (m == null) {
                            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            Class cls = (Class) ResourceLoader.loadClass(
                                    479 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1),
                                    Color.rgb(0, 0, 0) + 16777243,
                                    (char) (TextUtils.indexOf("", "") + 43168)
                            );
                            byte b1 = (byte) ((byte) 0);
                            byte b2 = (byte) b1;
                            Object[] outNames = new Object[1];
                            decodeString((byte) b2, (byte) b1, (byte) (b2 - 1), outNames);
                            String name = (String) outNames[0];
                            m = cls.getMethod(name, new Class[]{Object.class, Object.class});
                            ResourceLoader.methodCache.put(1847850377, m);
                        }
                        m.invoke(null, new Object[]{state, state});
                    } catch (Throwable thr) {
                        Throwable tx = thr.getCause();
                        if (tx != null) {
                            throw tx;
                        }
                        throw thr;
                    }
                    int innerStep = stateIndex + 109;
                    stateOffset = innerStep % 128;
                    int innerParity = innerStep % 2;
                }
                int doneStep = stateIndex + 49;
                stateOffset = doneStep % 128;
                int doneParity = doneStep % 2;
                decrypted = tmp;
            }
            String result = new String(decrypted);
            out[0] = result;
        } catch (Throwable th) {
            // rethrow lets checked throwables, including unwrapped causes, leave this method
            // without a throws clause.
            throw rethrow(th);
        }
    }

    static {
        // Key bytes are set before the seed; decryptText and decodeString read both fields.
        initKeyBytes();
        stateIndex = 0;
        stateOffset = 1;
        markA = 0;
        markB = 1;
        initSeed();
        int next = markA + 51;
        markB = next % 128;
        int parity = next % 2;
    }

    /**
     * Fills 1 - 4*p2 bytes with a running value that starts at 120 - 4*p1 and subtracts KEY_BYTES
     * entries from index p3+5 onward. For example, p2 of -1 gives 5 bytes and reads four entries.
     */
    public static void decodeString(byte p1, short p2, short p3, Object[] out) {
        int acc = (int) (1 - (p2 * 4));
        byte[] keyArr = KEY_BYTES;
        int len = (int) acc;
        int idx = (int) (120 - (p1 * 4));
        int idx2 = p3 + 4;
        int acc2 = idx;
        byte[] tmp = new byte[len];
        int i = -1;
        int n = len - 1;
        if (keyArr == null) {
            i = -1;
            int start = -n;
            acc2 += start;
        }
        while (true) {
            i++;
            byte b = (byte) acc2;
            tmp[i] = b;
            idx2++;
            if (i == n) {
                break;
            }
            acc2 += -keyArr[idx2];
        }
        String result = new String(tmp, 0);
        out[0] = result;
    }

    /**
     * T is inferred as RuntimeException at the call site, so the unchecked cast lets any Throwable
     * pass through unchanged. The return type only lets callers write throw rethrow(th).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    public static void initSeed() {
        seed = 778793524;
    }

    public static void initKeyBytes() {
        KEY_BYTES = new byte[]{(byte) 47, (byte) 72, (byte) 164, (byte) 148};
    }
}
