/*
 * Builds a key-issued analytics event whose property map holds one entry: a name decoded when the
 * object is built, mapped to 1. The static initializer sets the byte table, tableValue and the
 * long key before any constructor runs. The constructor gets a char array from CharPermuter and
 * rewrites every char from index 4 onward through two static helpers. Those helpers are found by
 * reflection and memoised in ResourceLoader.methodCache under fixed integer keys. decodeString
 * rebuilds the helper method names from the byte table, and failures leave unchecked through
 * sneakyThrow.
 */
package app.keyevents;

import android.graphics.ImageFormat;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import analytics2.MelEvent;
import app.reflect.ResourceLoader;
import com.d.cipher.CharPermuter;
import com.selbevia.origo.statistics.StatisticsMelEvent;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class KeyIssuedEvent2 extends MelEvent {

    /**
     * Long key set by getKey during static initialization; XORed with a constant for the initial
     * permutation and passed unchanged as the third argument of the per-character helper.
     */
    public static long cipherKey;
    /**
     * Read by decodeString; getTable assigns it in the static initializer before any constructor
     * can call decodeString.
     */
    public static byte[] table = null;
    /**
     * Set to 103 by getTable; its low bit becomes the first decodeString argument when the first
     * helper is resolved.
     */
    public static int tableValue;
    /**
     * These counters move by fixed steps and are reduced modulo 128, so they stay in 0..127.
     */
    public static int loopCounter;
    public static int loopState;
    public static int branchCounter;
    public static int branchState;
    /**
     * Immutable single-entry map built by Collections.singletonMap at the end of the constructor,
     * from the decoded name to 1.
     */
    public final Map<String, Number> eventProperties;

    static {
        tableValue = 0;
        // Runs before getKey and before any constructor, so table and tableValue are ready when
        // helper names are decoded.
        getTable();
        loopCounter = 0;
        loopState = 1;
        branchCounter = 0;
        branchState = 1;
        getKey();
        ViewConfiguration.getZoomControlsTimeout();
        int i = branchState + 105;
        branchCounter = i % 128;
        int i1 = i % 2;
    }

    public KeyIssuedEvent2() {
        super(StatisticsMelEvent.EventType.KEY_ISSUED);
        try {
            int i = KeyIssuedEvent2.branchCounter + 103;
            KeyIssuedEvent2.branchState = i % 128;
            int i1 = i % 2;
            // The timeout is shifted right by 16 bits, so any value below 65536 ms gives 0 and
            // mode 1.
            int mode = 1 - (ViewConfiguration.getJumpTapTimeout() >> 16);
            char[] source = "".toCharArray();
            CharPermuter permuter = new CharPermuter();
            char[] chars = CharPermuter.permuteChars(KeyIssuedEvent2.cipherKey ^ 0x38869b755d6c1ba6L, source, mode);
            // Skips the first four chars, which act as a key block; the loop never increments
            // count itself, so it advances only through the second helper's update of the
            // permuter.
            permuter.count = 4;
            // Decodes the property name character by character through reflectively resolved helpers
            while (true) {
                int index = permuter.count;
                if (index < chars.length) {
                    int i4 = loopCounter + 39;
                    loopState = i4 % 128;
                    int i5 = i4 % 2;
                    // shift is the position inside the decoded name, e.g. index 6 gives 2; it is
                    // also stored on the permuter.
                    int shift = permuter.shift = index - 4;
                    // Mixes with one of chars[0..3], e.g. index 6 uses chars[2]; those four are
                    // never rewritten, because index starts at 4.
                    long mixed = chars[index] ^ chars[index % 4];
                    long position = shift;
                    long key = KeyIssuedEvent2.cipherKey;
                    HashMap cache;
                    char decoded;
                    try {
                        Object[] args = new Object[3];
                        args[2] = key;
                        args[1] = position;
                        args[0] = mixed;
                        cache = ResourceLoader.methodCache;
                        // On a cache miss the class is loaded and the method looked up by its
                        // decoded name with three long parameters, then cached so later chars skip
                        // the reflective lookup.
                        Object method = cache.get(-1895170189);
                        if (method == null) {
                            int i7 = TextUtils.lastIndexOf("", '0', 0) + 1167;
                            int i8 = ImageFormat.getBitsPerPixel(0) + 19;
                            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                            Class targetClass = (Class) ResourceLoader.loadClass(i7, i8,
                                    (char) (1 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)));
                            byte b = (byte) (tableValue & 1);
                            byte b1 = (byte) (b - 1);
                            Object[] nameHolder = new Object[1];
                            decodeString(b, b1, (byte) b1, nameHolder);
                            String name = (String) nameHolder[0];
                            Class[] parameterTypes = new Class[3];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            method = targetClass.getMethod(name, parameterTypes);
                            cache.put(-1895170189, method);
                        }
                        // Static call, so the receiver is null; the boxed Character result is
                        // unboxed into decoded.
                        decoded = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // Writes the result back in place, so the finished name sits in chars[4..].
                    chars[index] = decoded;
                    try {
                        Object[] args = new Object[2];
                        args[1] = permuter;
                        args[0] = permuter;
                        // The second helper is resolved with two Object parameters and receives
                        // the same permuter for both.
                        Object method = cache.get(1149586404);
                        if (method == null) {
                            Class targetClass = (Class) ResourceLoader.loadClass(TextUtils.getCapsMode("", 0, 0) + 835,
                                    (ViewConfiguration.getJumpTapTimeout() >> 16) + 19,
                                    (char) (44773 - (ViewConfiguration.getTapTimeout() >> 16)));
                            byte b = (byte) 0;
                            byte b1 = (byte) b;
                            Object[] nameHolder = new Object[1];
                            decodeString(b, b1, (byte) b1, nameHolder);
                            method = targetClass.getMethod((String) nameHolder[0], Object.class, Object.class);
                            cache.put(1149586404, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    int i7 = loopState + 111;
                    loopCounter = i7 % 128;
                    int i8 = i7 % 2;
                    continue;
                }
                // Interning makes every event share one String instance for the key.
                Map map = Collections.singletonMap(new String(chars, 4, chars.length - 4).intern(), 1);
                int i4 = KeyIssuedEvent2.branchCounter + 47;
                KeyIssuedEvent2.branchState = i4 % 128;
                if ((i4 % 2 == 0 ? 86 : 20) != 20) {
                    try {
                        int i5 = 59 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                eventProperties = map;
                return;
            }
        } catch (Throwable undeclared) {
            // Lets checked exceptions from reflection leave the constructor, which declares none.
            throw sneakyThrow(undeclared);
        }
    }

    public static void getKey() {
        cipherKey = -1069398295413469501L;
    }

    // Decodes a string from the byte table into result[0]
    public static void decodeString(short start, short index, short count, Object[] result) {
        int i = 111 - start * 4;
        byte[] table = KeyIssuedEvent2.table;
        int i1 = 3 - index * 2;
        int i2 = count * 3 + 1;
        byte[] bytes = new byte[i2];
        int i4;
        if (table == null) {
            i = -i1 + i2;
            i4 = 0;
        } else {
            i4 = 0;
        }
        while (true) {
            int i5 = i4 + 1;
            bytes[i4] = (byte) i;
            i1++;
            if (i5 == i2) {
                // The hibyte form fills the upper eight bits with zero, so each byte becomes one
                // char in 0..255.
                result[0] = new String(bytes, 0);
                return;
            }
            byte b = table[i1];
            i4 = i5;
            i = -b + i;
        }
    }

    public static void getTable() {
        table = new byte[]{};
        tableValue = 103;
    }

    /**
     * The unchecked cast to the generic type lets any Throwable be thrown without a throws clause;
     * the RuntimeException return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
