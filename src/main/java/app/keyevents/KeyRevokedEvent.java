/*
 * Builds the statistics event that records a revoked key, with a single-entry property map whose
 * value is -1. The constructor copies two key arrays, then walks the encoded chars with a Token.
 * For each position, four helper methods, loaded by reflection and cached in
 * ResourceLoader.methodCache, pick indexes into the copies and update them. The token's marker and
 * fixed constants are then XORed into the encoded char. decodeName builds the helper names from
 * keyBytes, so the static block sets keyBytes and the constants before any instance exists. Shared
 * static counters decide by parity whether the constructor and getProperties finish normally.
 */
package app.keyevents;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import app.reflect.ResourceLoader;

import crypto.CharDecoder;

import com.selbevia.origo.statistics.AbstractStatisticsEvent;
import com.selbevia.origo.statistics.StatisticsEvent;
import com.d.cipher.Token;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class KeyRevokedEvent extends AbstractStatisticsEvent {
    /**
     * Set by initConstants; at decode time each is XORed with the same 64-bit constant, and only
     * the low 16 bits of each result reach the decoded char.
     */
    public static char keyChar;
    public static long keySeed;
    /**
     * Read by decodeName, where a null array changes the first byte, so the static block replaces
     * the initial null before any name is built.
     */
    public static byte[] keyBytes = null;
    public static int keyConst;
    /**
     * Step counters shared by all instances; every update takes a sum mod 128, and the parity of
     * counterD decides which paths complete.
     */
    public static int counterF;
    public static int counterG;
    public static int counterD;
    public static int counterE;
    /**
     * Single-entry map set once by the constructor and returned unchanged by getProperties.
     */
    public final Map<String, Number> properties;

    static {
        initKeyBytes();
        counterF = 0;
        counterG = 1;
        counterD = 0;
        counterE = 1;
        initConstants();
        MotionEvent.axisFromString("");
        TextUtils.getOffsetAfter("", 0);
        // counterE is 1 here, so the step is 118 and counterD starts at 118, an even value.
        int step = counterE + 117;
        counterD = step % 128;
        int parity = step % 2;
    }

    public KeyRevokedEvent() {
        super(StatisticsEvent.EventType.KEY_REVOKED);
        try {
            // With counterD at 118 the step is 171 and counterE becomes 43.
            int step = counterD + 53;
            counterE = step % 128;
            int parity = step % 2;
            // getOffsetAfter on an empty string returns 0, so the mask leaves firstWork[0] as it
            // is.
            char mask = (char) TextUtils.getOffsetAfter("", 0);
            // The shifted velocity adds 0 for any value below 65536, which leaves shift at
            // -1501310885.
            int shift = (ViewConfiguration.getMinimumFlingVelocity() >> 16) - 1501310885;
            int firstStep = counterG + 93;
            counterF = firstStep % 128;
            int firstParity = firstStep % 2;
            char[] firstKey = "".toCharArray();
            int encodedStep = counterG + 43;
            counterF = encodedStep % 128;
            int encodedParity = encodedStep % 2;
            char[] encoded = "".toCharArray();
            int secondStep = counterG + 59;
            counterF = secondStep % 128;
            int secondParity = secondStep % 2;
            char[] secondKey = "".toCharArray();
            // Its text is blank in the tree; the result names the event's property: a token made of its arguments.
            if (encoded.length == 0) {
                this.properties = Collections.singletonMap("k" + shift, -1);
                return;
            }
            Token token = new Token();
            int firstLength = firstKey.length;
            char[] firstWork = new char[firstLength];
            int secondLength = secondKey.length;
            char[] secondWork = new char[secondLength];
            // Working on copies leaves the key arrays as they were read; the loop writes into both
            // copies at indexes chosen by the helpers.
            System.arraycopy(firstKey, 0, firstWork, 0, firstLength);
            System.arraycopy(secondKey, 0, secondWork, 0, secondLength);
            // These writes need firstKey to be non-empty and secondKey to have at least three
            // chars; the loop indexes firstWork by position % 4, so firstKey needs four.
            firstWork[0] = (char) (mask ^ firstWork[0]);
            secondWork[2] += (char) shift;
            int length = encoded.length;
            char[] decoded = new char[length];
            token.position = 0;
            // The loop runs while token.position < length, and this method itself advances
            // position by one at the end of each pass.
            while ((token.position < length ? 0 : 1) != 1) {
                int loopStep = counterF + 11;
                counterG = loopStep % 128;
                int loopParity = loopStep % 2;
                HashMap methodCache;
                int firstIndex;
                // Helper methods are resolved reflectively once and cached by id.
                try {
                    Object[] args = {token};
                    methodCache = ResourceLoader.methodCache;
                    // Each helper is cached under a fixed id, so its class lookup and name
                    // building run only on the first miss.
                    Object method = methodCache.get(868111226);
                    if (method == null) {
                        Class helperClass = (Class) ResourceLoader.loadClass(TextUtils.getTrimmedLength("") + 713,
                                TextUtils.lastIndexOf("", '0', 0, 0) + 20,
                                (char) (TextUtils.getCapsMode("", 0, 0) + 17964));
                        byte zero = (byte) 0;
                        byte one = (byte) (zero + 1);
                        Object[] name = new Object[1];
                        decodeName(zero, one, (byte) (one - 1), name);
                        method = helperClass.getMethod((String) name[0], Object.class);
                        methodCache.put(868111226, method);
                    }
                    // The first index reads secondWork and the second reads and writes both
                    // copies, so the helpers must return indexes inside those arrays.
                    firstIndex = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable error) {
                    // Reflection wraps a helper's own exception in InvocationTargetException, so
                    // rethrowing the cause surfaces the original error; a throwable without a
                    // cause passes through unchanged.
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                int secondIndex;
                try {
                    Object[] args = {token};
                    Object method = methodCache.get(-1543929734);
                    if (method == null) {
                        // myTid() >> 22 is 0 for thread ids below 4194304 and makeMeasureSpec(0,
                        // 0) is 0. elapsedRealtimeNanos counts from boot, so its sign chain gives
                        // 1 and the char argument is 0.
                        int classId = (android.os.Process.myTid() >> 22) + 1106;
                        int nameLength = View.MeasureSpec.makeMeasureSpec(0, 0) + 20;
                        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                        Class helperClass = (Class) ResourceLoader.loadClass(classId, nameLength,
                                (char) ((elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) - 1));
                        byte zero = (byte) 0;
                        byte three = (byte) (zero + 3);
                        Object[] name = new Object[1];
                        decodeName(zero, three, (byte) (three - 3), name);
                        method = helperClass.getMethod((String) name[0], Object.class);
                        methodCache.put(-1543929734, method);
                    }
                    secondIndex = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                // Because firstWork is indexed by position % 4, positions 0, 4 and 8 reuse the
                // same key char.
                int firstProduct = firstWork[token.position % 4] * 32718;
                char firstChar = secondWork[firstIndex];
                try {
                    Object[] args = new Object[3];
                    args[2] = (int) firstChar;
                    args[1] = firstProduct;
                    args[0] = token;
                    // This helper's return value is ignored; it is called only with the token and
                    // two ints.
                    Object method = methodCache.get(-706639657);
                    if (method == null) {
                        Class helperClass = (Class) ResourceLoader.loadClass(1166 - (ViewConfiguration.getDoubleTapTimeout() >> 16),
                                TextUtils.getOffsetAfter("", 0) + 18, (char) (ViewConfiguration.getEdgeSlop() >> 16));
                        byte zero = (byte) 0;
                        byte sameZero = (byte) zero;
                        Object[] name = new Object[1];
                        decodeName(zero, sameZero, (byte) sameZero, name);
                        String methodName = (String) name[0];
                        Class[] parameterTypes = new Class[3];
                        parameterTypes[0] = Object.class;
                        parameterTypes[2] = parameterTypes[1] = int.class;
                        method = helperClass.getMethod(methodName, parameterTypes);
                        methodCache.put(-706639657, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                int secondProduct = firstWork[secondIndex] * 32718;
                char secondChar = secondWork[firstIndex];
                char mixedChar;
                try {
                    Object[] args = new Object[2];
                    args[1] = (int) secondChar;
                    args[0] = secondProduct;
                    Object method = methodCache.get(882554922);
                    if (method == null) {
                        // The sign chain turns the packed position into -1, 0 or 1, so the char
                        // argument stays within one of 37479.
                        int classId = TextUtils.indexOf("", "", 0) + 287;
                        int nameLength = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 26;
                        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                        Class helperClass = (Class) ResourceLoader.loadClass(classId, nameLength,
                                (char) (37479
                                - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)));
                        byte zero = (byte) 0;
                        Object[] name = new Object[1];
                        decodeName(zero, (byte) (zero | 7), zero, name);
                        String methodName = (String) name[0];
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = helperClass.getMethod(methodName, parameterTypes);
                        methodCache.put(882554922, method);
                    }
                    mixedChar = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                // The mixed char replaces a secondWork entry and the token's marker replaces a
                // firstWork entry, so the following passes read the updated keys.
                secondWork[secondIndex] = mixedChar;
                char marker = firstWork[secondIndex] = token.marker;
                int position = token.position;
                // The terms are narrowed and the whole is cast to char, so only the low 16 bits of
                // every term reach the decoded char.
                decoded[position] = (char) (int) (marker ^ encoded[position] ^ (keySeed ^ 0x8aa38227e7d7e3cdL) ^ (int) (keyConst ^ 0x8aa38227e7d7e3cdL)
                        ^ (char) (int) (keyChar ^ 0x8aa38227e7d7e3cdL));
                token.position = position + 1;
            }
            // CharDecoder.decode turns the decoded chars into the map's single key.
            Map map = Collections.singletonMap(CharDecoder.decode(decoded), -1);
            // Each step adds 53 and then 25 and only ever removes 128, so endStep has counterD's
            // parity. With counterD even, as the static block leaves it, the map is stored and
            // counterD stays even.
            int endStep = counterE + 25;
            counterD = endStep % 128;
            if ((endStep % 2 != 0 ? 7 : 42) == 42) {
                this.properties = map;
                return;
            }
            // An odd step ends here in a NullPointerException, passed on by the outer handler,
            // with properties unset.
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

    public static void initConstants() {
        keyConst = 597505728;
        keyChar = '\ue3cd';
        keySeed = -8456772567366638643L;
    }

    /**
     * Builds a string of length 1 - third * 2. Its first byte is second + 65, and each later byte
     * subtracts the next keyBytes entry, starting at index first * 3 + 4. All four callers pass
     * first 0 and third 0, so each name is one character coded second + 65, distinct for the
     * second values 1, 3, 0 and 7.
     */
    public static void decodeName(int first, short second, int third, Object[] result) {
        byte[] bytes = keyBytes;
        int value = second + 65;
        int position = first * 3 + 4;
        int length = 1 - third * 2;
        byte[] out = new byte[length];
        int index;
        // A null keyBytes replaces the first byte by length - position, so the array must be set
        // before any name is built.
        if (bytes == null) {
            value = -position + length;
            position++;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            int next = index + 1;
            out[index] = (byte) value;
            if (next == length) {
                // The hibyte form of the String constructor maps each byte to a char in 0..255.
                result[0] = new String(out, 0);
                return;
            }
            byte delta = bytes[position];
            position++;
            index = next;
            value = -delta + value;
        }
    }

    public static void initKeyBytes() {
        keyBytes = new byte[]{};
    }

    @Override
    public final Map<String, Number> getProperties() {
        // Adding 11 and then 97 totals 108, so nextStep keeps counterD's parity: an even counterD
        // returns the map, and an odd one ends in a NullPointerException.
        int step = counterD + 11;
        int nextE = counterE = step % 128;
        int parity = step % 2;
        Map<String, Number> properties = this.properties;
        int nextStep = nextE + 97;
        counterD = nextStep % 128;
        if ((nextStep % 2 != 0 ? 1 : 0) != 1) {
            return properties;
        }
        try {
            throw null;
        } catch (Throwable error) {
            throw error;
        }
    }

    /**
     * The cast to T is erased at runtime, so any throwable, checked or not, is thrown as it is
     * without callers declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
