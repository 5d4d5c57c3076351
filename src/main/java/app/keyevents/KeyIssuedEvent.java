/*
 * Builds the statistics event that records an issued key, with a single-entry property map fixed
 * at construction. The constructor picks a name seed and a value from the parity of a counter sum.
 * It then calls decodeString, which turns an encoded char array into the property name. That uses
 * a char permutation and two helper methods found by reflection and cached in
 * ResourceLoader.methodCache. decodeName builds the helper names from keyBytes, so the static
 * block must set keyBytes and keySeed before any instance is made. The static counters are shared
 * by all instances and move on each construction and each getProperties call.
 */
package app.keyevents;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;

import app.reflect.ResourceLoader;

import com.selbevia.origo.statistics.AbstractStatisticsEvent;
import com.selbevia.origo.statistics.StatisticsEvent;
import com.d.cipher.CharPermuter;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class KeyIssuedEvent extends AbstractStatisticsEvent {
    /**
     * XORed with a fixed constant to key the char permutation, and passed whole to the
     * char-decoding helper; initSeed sets it in the static block.
     */
    public static long keySeed;
    /**
     * Read by decodeName. It starts null and the static block replaces it with an array; that
     * matters because a null array makes decodeName add the position to the first byte.
     */
    public static byte[] keyBytes = null;
    /**
     * Step counters shared by every instance and call; each update takes a sum mod 128, keeping
     * them in 0..127, and several branches choose by the parity of such a sum.
     */
    public static int counterE;
    public static int counterF;
    public static int counterC;
    public static int counterD;
    /**
     * Single-entry map set once in the constructor and handed out unchanged by getProperties.
     */
    public final Map<String, Number> properties;

    static {
        // Runs first so that keyBytes is non-null before any helper name is built.
        initKeyBytes();
        counterE = 0;
        counterF = 1;
        counterC = 0;
        counterD = 1;
        initSeed();
        ViewConfiguration.getKeyRepeatDelay();
        // With counterC at 0 the step is 111, which sets counterD to 111; the step is odd, so the
        // block below is skipped.
        int step = counterC + 111;
        counterD = step % 128;
        if ((step % 2 == 0 ? 1 : 0) == 1) {
            try {
                int quotient = 24 / 0;
            } catch (Throwable error) {
                throw error;
            }
        }
    }

    public KeyIssuedEvent() {
        super(StatisticsEvent.EventType.KEY_ISSUED);
        // With counterD at 111 the step is 130, even, so the first branch runs and the property
        // value is 1.
        int step = counterD + 19;
        counterC = step % 128;
        String property;
        Integer value;
        if ((step % 2 != 0 ? 82 : 96) != 82) {
            // Thread priorities lie in -20..19, so adding 20 gives 0..39, shifting right by 6
            // gives 0, and the seed is 1.
            int seed = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 1;
            Object[] result = new Object[1];
            decodeString(seed, result);
            property = ((String) result[0]).intern();
            value = 1;
        } else {
            int seed = 0 / ((android.os.Process.getThreadPriority(1) << 70) / 16);
            Object[] result = new Object[1];
            decodeString(seed, result);
            property = ((String) result[0]).intern();
            value = 0;
        }
        // The singleton map is immutable, so the property set cannot change after construction.
        Map map = Collections.singletonMap(property, value);
        int nextStep = counterD + 7;
        counterC = nextStep % 128;
        int parity = nextStep % 2;
        this.properties = map;
    }

    public static void initSeed() {
        keySeed = -5663344713036408451L;
    }

    /**
     * Writes the decoded string into result[0] instead of returning it, so callers pass a one-slot
     * array. Every throwable, checked ones from reflection included, leaves through rethrow
     * without wrapping.
     */
    public static void decodeString(int seed, Object[] result) {
        try {
            int step = counterE + 17;
            counterF = step % 128;
            // Only an odd step enters decoding; on the first call counterE is 0, giving 17.
            if ((step % 2 == 0 ? 1 : 0) == 0) {
                char[] encoded = ""
                        .toCharArray();
                // Its text is blank in the tree; the result names the event's property: a token made of its argument.
                if (encoded.length == 0) {
                    result[0] = "k" + seed;
                    return;
                }
                int permuteStep = counterF + 109;
                counterE = permuteStep % 128;
                int permuteParity = permuteStep % 2;
                CharPermuter permuter = new CharPermuter();
                // The first four permuted chars act as a prefix: decoding starts at index 4 and
                // the result leaves them out, so n output chars need n + 4 input chars.
                char[] chars = CharPermuter.permuteChars(keySeed ^ 0x38869b755d6c1ba6L, encoded, seed);
                permuter.index = 4;
                // Nothing in this method moves permuter.index after setting it to 4, so the loop
                // ends only when the helper that is called with the permuter moves it to
                // chars.length.
                while (true) {
                    int index = permuter.index;
                    if ((index < chars.length ? 77 : 54) != 77) {
                        result[0] = new String(chars, 4, chars.length - 4);
                        return;
                    }
                    int loopStep = counterF + 41;
                    counterE = loopStep % 128;
                    int loopParity = loopStep % 2;
                    int offset = permuter.offset = index - 4;
                    // Each char is mixed with one of the four prefix chars in turn: index 6 uses
                    // chars[2], index 9 uses chars[1].
                    long mixed = chars[index] ^ chars[index % 4];
                    long offsetValue = offset;
                    long seedValue = keySeed;
                    HashMap methodCache;
                    char decoded;
                    // Helper methods are resolved reflectively once and cached by id.
                    try {
                        Object[] args = new Object[3];
                        args[2] = seedValue;
                        args[1] = offsetValue;
                        args[0] = mixed;
                        methodCache = ResourceLoader.methodCache;
                        // The cache key is a fixed id, so the class lookup and name building run
                        // only on the first miss, and later passes reuse the stored Method.
                        Object method = methodCache.get(-1895170189);
                        if (method == null) {
                            // The shift by 16 leaves 0 for any repeat timeout below 65536, and
                            // getSize(0) and getOffsetAfter on an empty string both give 0, so
                            // these arguments reduce to fixed numbers.
                            Class helperClass = (Class) ResourceLoader.loadClass((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 1166,
                                    18 - View.MeasureSpec.getSize(0), (char) TextUtils.getOffsetAfter("", 0));
                            byte one = (byte) 1;
                            byte zero = (byte) (one - 1);
                            Object[] name = new Object[1];
                            // With third 0 the name is one character, so the helper class must
                            // have a public method of that name taking three longs.
                            decodeName(one, zero, (byte) zero, name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[3];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            method = helperClass.getMethod(methodName, parameterTypes);
                            methodCache.put(-1895170189, method);
                        }
                        // The null receiver requires a static helper; its Character result is
                        // unboxed into the decoded char.
                        decoded = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable error) {
                        // Reflection wraps a helper's own exception in InvocationTargetException,
                        // so rethrowing the cause surfaces the original error; a throwable without
                        // a cause passes through unchanged.
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    }
                    chars[index] = decoded;
                    try {
                        Object[] args = new Object[2];
                        args[1] = permuter;
                        // The same permuter object fills both parameters.
                        args[0] = permuter;
                        Object method = methodCache.get(1149586404);
                        if (method == null) {
                            int classId = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 835;
                            float complexToFloat = TypedValue.complexToFloat(0);
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            // Each comparison chain turns its platform value into -1, 0 or 1
                            // before the offset is added, so these arguments stay within one of 19
                            // and 44772.
                            Class helperClass = (Class) ResourceLoader.loadClass(classId,
                                    19 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                                    (char) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 44772));
                            byte zero = (byte) 0;
                            byte sameZero = (byte) zero;
                            Object[] name = new Object[1];
                            decodeName(zero, sameZero, (byte) sameZero, name);
                            method = helperClass.getMethod((String) name[0], Object.class, Object.class);
                            methodCache.put(1149586404, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable error) {
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    }
                }
            }
            // An even step skips decoding and ends here in a NullPointerException, which the outer
            // handler passes on; result[0] is left unset.
            try {
                throw null;
            } catch (Throwable error) {
                throw error;
            }
        } catch (Throwable thrown) {
            // rethrow only appears to return a value, so the statement can be written as a throw
            // while the original throwable leaves unchanged.
            throw rethrow(thrown);
        }
    }

    /**
     * Builds a string of length 1 - third * 4. Its first byte is 111 - first * 4, and each later
     * byte adds the next keyBytes entry, starting at index 4 - second * 3. Both callers pass third
     * 0, so the length is 1 and the loop returns before reading keyBytes.
     */
    public static void decodeName(short first, short second, byte third, Object[] result) {
        byte[] bytes = keyBytes;
        int length = 1 - third * 4;
        int value = 111 - first * 4;
        int position = 4 - second * 3;
        byte[] out = new byte[length];
        int index = -1;
        int last = length - 1;
        if (bytes == null) {
            value += position;
            position++;
            index = -1;
        }
        while (true) {
            index++;
            out[index] = (byte) value;
            if (index == last) {
                // The hibyte form of the String constructor makes each char (0 << 8) | (byte &
                // 0xff), so every byte becomes one char in 0..255.
                result[0] = new String(out, 0);
                return;
            }
            value += bytes[position];
            position++;
        }
    }

    public static void initKeyBytes() {
        keyBytes = new byte[]{};
    }

    @Override
    public final Map<String, Number> getProperties() {
        // Adding 5 and then 123 totals 128, so counterD returns to its old value whenever it was
        // below 128: 111 gives counterC 116 and then counterD 111 again.
        int step = counterD + 5;
        int nextC = counterC = step % 128;
        int parity = step % 2;
        Map<String, Number> properties = this.properties;
        int nextStep = nextC + 123;
        counterD = nextStep % 128;
        int nextParity = nextStep % 2;
        return properties;
    }

    /**
     * The cast to T is erased at runtime, so any throwable, checked or not, is thrown as it is
     * without callers declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
