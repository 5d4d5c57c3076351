/*
 * Decodes encoded strings at run time and rebuilds short method names from a small byte table.
 * Both decoders walk their input one char at a time. They call helper methods that are looked up
 * by reflection and cached in ResourceLoader.methodCache under fixed int keys. They hand back
 * their text through out[0] rather than a return value. Static counters shared by all callers are
 * stepped mod 128 on each pass, and exceptions from reflective calls are unwrapped and rethrown
 * unchecked.
 */
package app.pass;

import android.graphics.Color;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import app.reflect.ResourceLoader;

import com.d.cipher.Bounds;
import com.d.cipher.CharPermuter;
import com.selbevia.origo.ip.OrigoInternalIPApiErrorCodes;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class ReflectiveStrings {
    /**
     * The field initializer sets this to null first; the static block below runs afterwards in
     * textual order and fills it through initTable, so buildName sees the filled table.
     */
    public static byte[] table = null;
    /**
     * Every write to flowState and flowCounter reduces a sum of non-negative values mod 128, so
     * both stay within 0..127.
     */
    public static int flowState;
    public static int flowCounter;
    public static int spareState;
    public static int spareCounter;
    /**
     * decodeLongMask uses primaryKey only XORed with a fixed constant, so the applied mask is that
     * XOR. Changing either value changes every decoded string.
     */
    public static long primaryKey;
    public static long secondaryKey;

    static {
        initTable();
        flowState = 0;
        flowCounter = 1;
        spareState = 0;
        spareCounter = 1;
        primaryKey = -5469490509364824557L;
        // decodePermuted XORs secondaryKey with a constant to seed the permutation, and also
        // passes it unchanged to its per-char helper.
        secondaryKey = 289676182219760958L;
    }

    // Decodes a string whose chars are masked with primaryKey; helper methods are resolved by
    // reflection and cached. The result is stored in out[0].
    public static void decodeLongMask(String encoded, int seed, Object[] out) {
        try {
            // flowCounter plus 11, reduced mod 128, goes into flowState, and only an even sum goes
            // on to decode. Starting from flowCounter 1, the sum is 12, so flowState becomes 12
            // and flowCounter becomes 87.
            int step = flowCounter + 11;
            int state = step % 128;
            flowState = state;
            if (step % 2 == 0) {
                state += 75;
                flowCounter = state % 128;
                char[] chars;
                if (state % 2 == 0) {
                    chars = encoded.toCharArray();
                    try {
                        int unused = 37 / 0;
                    } catch (Throwable e1) {
                        throw e1;
                    }
                } else {
                    chars = encoded.toCharArray();
                }
                // bounds carries the loop state: end holds the seed and index holds the position.
                // The same object is handed to every reflected helper.
                Bounds bounds = new Bounds();
                bounds.end = seed;
                int length = chars.length;
                // masked and result both have the input's length, so an empty input runs neither
                // loop body, makes no reflected call and yields a zero-length string.
                long[] masked = new long[length];
                bounds.index = 0;
                while (true) {
                    int index = bounds.index;
                    if ((index < chars.length ? 4 : 76) != 4) {
                        char[] result = new char[length];
                        bounds.index = 0;
                        int step2 = flowCounter + 55;
                        flowState = step2 % 128;
                        int parity2 = step2 % 2;
                        while (true) {
                            int resultIndex = bounds.index;
                            // The second pass ends only when bounds.index reaches the length, and
                            // the reflected call that receives bounds is the only step that can
                            // move the index.
                            if ((resultIndex < chars.length ? 1 : 0) != 1) {
                                out[0] = new String(result);
                                return;
                            }
                            int step3 = flowCounter + 81;
                            flowState = step3 % 128;
                            int parity3 = step3 % 2;
                            // The cast keeps only the low 16 bits of each masked long. For
                            // example, 0x10041 becomes the char 0x0041.
                            result[resultIndex] = (char) (int) masked[resultIndex];
                            try {
                                Object[] args = new Object[2];
                                args[1] = bounds;
                                args[0] = bounds;
                                // Only the first call for a key loads the class and resolves the
                                // method; later calls take it from the cache and invoke it.
                                HashMap methodCache = ResourceLoader.methodCache;
                                Object method = methodCache.get(-1001046297);
                                if (method == null) {
                                    Class type = (Class) ResourceLoader.loadClass(652 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                            View.combineMeasuredStates(0, 0) + 17,
                                            (char) (TextUtils.getCapsMode("", 0, 0) + 17075));
                                    byte zero = (byte) 0;
                                    byte zeroCopy = zero;
                                    Object[] nameOut = new Object[1];
                                    buildName(zeroCopy, zeroCopy, zero, nameOut);
                                    // The name comes from buildName, and the method is looked up
                                    // with two Object parameters and invoked statically with
                                    // bounds in both slots.
                                    method = type.getMethod((String) nameOut[0], Object.class, Object.class);
                                    methodCache.put(-1001046297, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable e1) {
                                // Method.invoke wraps a helper's exception in
                                // InvocationTargetException. Rethrowing the cause passes the
                                // helper's own exception on, and an exception without a cause is
                                // rethrown as it is.
                                Throwable cause = e1.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e1;
                            }
                        }
                    }
                    char ch = chars[index];
                    HashMap methodCache;
                    long value;
                    try {
                        Object[] args = new Object[3];
                        args[2] = bounds;
                        args[1] = bounds;
                        // Each char is passed as its int code, with bounds twice, to the helper
                        // named I, which returns a boxed Long.
                        args[0] = (int) ch;
                        methodCache = ResourceLoader.methodCache;
                        Object method = methodCache.get(-1118805687);
                        if (method == null) {
                            method = ((Class) ResourceLoader.loadClass(View.getDefaultSize(0, 0) + 1276,
                                    65 - AndroidCharacter.getMirror('0'), (char) (Color.green(0) + 52868)))
                                    .getMethod("I", int.class, Object.class, Object.class);
                            methodCache.put(-1118805687, method);
                        }
                        value = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable e1) {
                        Throwable cause = e1.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e1;
                    }
                    // The helper's value is XORed with the derived mask and kept as a full long;
                    // truncation to a char waits for the second pass.
                    masked[index] = value ^ (primaryKey ^ 0x9968523b407fe684L);
                    try {
                        Object[] args = new Object[2];
                        args[1] = bounds;
                        args[0] = bounds;
                        // This loop shares cache key -1001046297 with the second pass, so a method
                        // resolved in either loop is reused by the other.
                        Object method = methodCache.get(-1001046297);
                        if (method == null) {
                            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            int first = 652 - (degrees > 0.0 ? 1
                                    : degrees == 0.0 ? 0 : -1);
                            int second = View.MeasureSpec.makeMeasureSpec(0, 0) + 17;
                            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            Class type = (Class) ResourceLoader.loadClass(first, second,
                                    (char) ((fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 17075));
                            byte zero = (byte) 0;
                            byte zeroCopy = zero;
                            Object[] nameOut = new Object[1];
                            buildName(zeroCopy, zeroCopy, zero, nameOut);
                            method = type.getMethod((String) nameOut[0], Object.class, Object.class);
                            methodCache.put(-1001046297, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e1) {
                        Throwable cause = e1.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e1;
                    }
                }
            }
            try {
                throw null;
            } catch (Throwable e1) {
                throw e1;
            }
        } catch (Throwable undeclared) {
            // sneakyThrow lets checked Throwables, including unwrapped causes, leave this method
            // without a throws clause.
            throw sneakyThrow(undeclared);
        }
    }

    // Decodes a permuted string using secondaryKey; the first four chars are padding.
    // The result is stored in out[0].
    public static void decodePermuted(String encoded, int seed, Object[] out) {
        try {
            // This method reads flowState and writes flowCounter, the opposite pair from the one
            // decodeLongMask reads.
            int step = flowState + 123;
            flowCounter = step % 128;
            if (step % 2 == 0) {
                try {
                    int unused = 21 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            }
            char[] chars = encoded.toCharArray();
            CharPermuter permuter = new CharPermuter();
            // The whole input, padding included, is permuted using the caller's seed before any
            // char is decoded.
            char[] permuted = CharPermuter.permuteChars(secondaryKey ^ 0x38869b755d6c1ba6L, chars, seed);
            // Decoding starts at position 4, so the first four permuted chars are never rewritten
            // and stay available as XOR sources.
            permuter.position = 4;
            int step2 = flowState + 19;
            flowCounter = step2 % 128;
            int parity2 = step2 % 2;
            while (true) {
                int position = permuter.position;
                if ((position < permuted.length ? 13 : 47) != 13) {
                    // The four padding chars are dropped. If the permuted array is shorter than
                    // four chars, the count is negative and this constructor throws
                    // IndexOutOfBoundsException.
                    out[0] = new String(permuted, 4, permuted.length - 4);
                    return;
                }
                int step3 = flowState + 11;
                flowCounter = step3 % 128;
                int parity3 = step3 % 2;
                int offset = permuter.offset = position - 4;
                // Each char is first XORed with one of the four padding chars, cycling with the
                // position. For example, position 9 uses permuted[1] and gets offset 5.
                long mixed = permuted[position] ^ permuted[position % 4];
                long offsetValue = offset;
                long key = secondaryKey;
                HashMap methodCache;
                char decoded;
                try {
                    Object[] args = new Object[3];
                    // The helper receives the mixed value, the offset and the raw secondaryKey as
                    // three longs, and returns a boxed Character.
                    args[2] = key;
                    args[1] = offsetValue;
                    args[0] = mixed;
                    methodCache = ResourceLoader.methodCache;
                    Object method = methodCache.get(-1895170189);
                    if (method == null) {
                        int first = 1166 - Color.green(0);
                        long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                        Class type = (Class) ResourceLoader.loadClass(first,
                                18 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1),
                                (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16));
                        byte zero = (byte) 0;
                        Object[] nameOut = new Object[1];
                        // buildName gets a different base here than in decodeLongMask, so its
                        // first byte differs and the name resolved under this key differs too.
                        buildName((byte) (zero | 0xf), zero, zero, nameOut);
                        String name = (String) nameOut[0];
                        Class[] parameterTypes = new Class[3];
                        Class<Long> longType = long.class;
                        parameterTypes[0] = longType;
                        parameterTypes[1] = longType;
                        parameterTypes[2] = longType;
                        method = type.getMethod(name, parameterTypes);
                        methodCache.put(-1895170189, method);
                    }
                    decoded = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e1) {
                    Throwable cause = e1.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e1;
                }
                // Writing in place is safe for later positions, because they only read indices 0
                // to 3, which this loop never writes.
                permuted[position] = decoded;
                try {
                    Object[] args = new Object[2];
                    args[1] = permuter;
                    args[0] = permuter;
                    Object method = methodCache.get(1149586404);
                    if (method == null) {
                        Class type = (Class) ResourceLoader.loadClass(834 - TextUtils.lastIndexOf("", '0', 0),
                                18 - TextUtils.indexOf("", '0'), (char) (44773 - (KeyEvent.getMaxKeyCode() >> 16)));
                        byte zero = (byte) 0;
                        Object[] nameOut = new Object[1];
                        buildName((byte) (zero | 0x11), zero, zero, nameOut);
                        method = type.getMethod((String) nameOut[0], Object.class, Object.class);
                        methodCache.put(1149586404, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e1) {
                    Throwable cause = e1.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e1;
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rebuilds a short identifier from the byte table; the result is stored in out[0].
    public static void buildName(int base, int count, short offset, Object[] out) {
        // length is 1 - 4*count, so count must be zero or negative. For example, count -1 gives 5
        // bytes, while a positive count makes the array size negative and throws.
        int length = 1 - count * 4;
        // The first byte is 77 plus twice base, and each later byte is the previous one minus the
        // next table entry, starting at index 4 plus twice offset. For example, a first byte of
        // 100 followed by entries 3 and -2 gives 100, 97, 99.
        int current = base * 2 + 77;
        byte[] table = ReflectiveStrings.table;
        int tableIndex = offset * 2 + 4;
        byte[] bytes = new byte[length];
        int written;
        if (table == null) {
            current += -length;
            written = 0;
            tableIndex++;
        } else {
            written = 0;
        }
        while (true) {
            int next = written + 1;
            // A byte is stored before the length check, so the table is read only for the second
            // byte onward.
            bytes[written] = (byte) current;
            if (next == length) {
                // String(byte[], int) builds each char from the given high byte, here 0, and the
                // byte's low 8 bits. Bytes above 127 therefore become chars 128 to 255, not
                // negative values.
                out[0] = new String(bytes, 0);
                return;
            }
            current += -table[tableIndex];
            written = next;
            tableIndex++;
        }
    }

    public static void initTable() {
        table = new byte[]{82, -94, 109, -113};
    }

    /**
     * The cast to the type parameter is erased, so the original Throwable is thrown unchanged. The
     * return type lets a call site be written as a throw statement.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public interface ErrorListener {

        void onError(@NotNull OrigoInternalIPApiErrorCodes errorCode, @NotNull String errorMessage);

        final class ErrorNotifier {
            public static int flowState;
            public static int flowCounter = 1;

            /**
             * Calls onError on the calling thread with the given code and a message holding no
             * text. A null listener makes the call throw NullPointerException.
             */
            public static void notifyListener(ErrorListener listener, OrigoInternalIPApiErrorCodes errorCode) {
                // These counters belong to the nested class and are stepped mod 128 apart from the
                // outer class's counters.
                int step = flowCounter + 93;
                flowState = step % 128;
                int parity = step % 2;
                listener.onError(errorCode, "");
                int step2 = flowState + 81;
                flowCounter = step2 % 128;
                int parity2 = step2 % 2;
            }
        }
    }
}
