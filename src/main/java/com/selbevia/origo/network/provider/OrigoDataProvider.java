/*
 * Builds a list of three string key/value pairs, the first value being the current session token
 * from LorvoTorManager and every other key and value coming from decodeLongs or decryptChars,
 * which read a string and an integer seed. decryptChars permutes its input with CharPermuter,
 * treats the first four chars as a key block and turns each later char into a decoded char through
 * a method found by reflection and cached in ResourceLoader.methodCache. decodeLongs turns each
 * char into a long the same way and then narrows the longs back to chars. Both helpers get the
 * names of their reflected methods from decodeBytes, which reads the static byte table that the
 * static initializer sets up. Results come back through a one-element Object array, and the static
 * state fields are stepped along the way with arithmetic taken % 128.
 */
package com.selbevia.origo.network.provider;

import android.graphics.Color;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.d.cipher.Bounds;
import com.d.cipher.CharPermuter;
import com.selbevia.origo.api.OrigoLorvoTorApiErrorCode;
import com.selbevia.origo.api.LorvoTorManager;
import com.selbevia.origo.ip.OrigoInternalIPApiErrorCodes;

import app.reflect.ResourceLoader;
import app.location.ProvisioningSyncInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OrigoDataProvider {

    public interface AnalyticsHost {
        void onSync(@Nullable ProvisioningSyncInfo info);
    }

    /**
     * Receives an internal IP API error code when an operation fails.
     */
    public interface CipherHelper {
        void onFailure(@NotNull OrigoInternalIPApiErrorCodes errorCode);
    }

    public interface EventTracker {
        void report(@NotNull OrigoLorvoTorApiErrorCode errorCode, @Nullable Object payload, @NotNull String message);

        /**
         * Fills in default values for some report arguments before forwarding the call to an
         * EventTracker.
         */
        final class ReportDefaults {

            /**
             * Every assignment in report stores a non-negative sum taken % 128, so starting from 0
             * the counter stays in 0..127.
             */
            public static int counter;

            // Applies default values for the arguments whose bits are set in the mask, then reports.
            public static void report(EventTracker tracker, OrigoLorvoTorApiErrorCode errorCode, Object payload, String message, int mask) {
                // state is derived from counter and feeds the bit-4 branch. For example, with
                // counter 0, step and state are both 85.
                int step = counter + 85;
                int state = step % 128;
                int parity = step % 2;
                // Bit 2 of the mask selects the default for payload, which is null. Mask 6
                // defaults both payload and message, and mask 0 forwards all three arguments
                // unchanged.
                if ((mask & 2) != 0) {
                    int first = state + 67;
                    counter = first % 128;
                    int firstParity = first % 2;
                    int second = state + 63;
                    counter = second % 128;
                    int secondParity = second % 2;
                    payload = null;
                }
                // Bit 4 selects the default for message, the empty string. If state + 85 is odd,
                // the branch throws a NullPointerException before setting the default. With
                // counter 0, state becomes 170, which is even, so counter becomes 42 and message
                // is set to the empty string.
                if ((mask & 4) != 0) {
                    state += 85;
                    int next = state % 128;
                    counter = next;
                    if (state % 2 != 0) {
                        throw null;
                    }
                    next += 23;
                    int nextState = next % 128;
                    int nextParity = next % 2;
                    message = "";
                }
                // Mask bits other than 2 and 4 have no effect. The tracker receives the arguments
                // after any defaults were applied.
                tracker.report(errorCode, payload, message);
            }
        }
    }

    /**
     * Byte table that decodeBytes reads. The static initializer sets it through initBytes.
     */
    public static byte[] bytes = null;

    /**
     * stateA and stateB are stepped by decryptChars and decodeLongs, and each update is taken %
     * 128.
     */
    public static int stateA;

    public static int stateB;

    public static int counterA;

    public static int counterB;

    /**
     * decryptChars XORs this with a constant to form the permutation key, and also passes it
     * unchanged to its per-char decoding method.
     */
    public static long xorKey;
    /**
     * decodeLongs XORs this with a constant to get the mask it applies to every decoded long.
     */
    public static long keyMask;

    static {
        // initBytes runs first so the byte table exists before any decoding call.
        initBytes();
        stateA = 0;
        stateB = 1;
        counterA = 0;
        counterB = 1;
        xorKey = +5399067969298060524L;
        keyMask = -4455768097584607785L;
    }

    /**
     * Returns a new list with three pairs in a fixed order: a decoded key with the session token,
     * then two pairs whose key and value are both decoded. Every decoded string is interned.
     */
    public static ArrayList<Pair<String, String>> buildPairs() {
        ArrayList<Pair<String, String>> pairs = new ArrayList<>();

        // TextUtils.indexOf finds no '0' in an empty string and returns -1, so the seed is 2819.
        int firstSeed = TextUtils.indexOf("", '0', 0) + 2820;
        Object[] firstOut = new Object[1];
        decodeLongs("", firstSeed, firstOut);
        String firstKey = ((String) firstOut[0]).intern();
        // The token is read on each call rather than stored, so every list reflects the current
        // session.
        String sessionToken = LorvoTorManager.getInstance().getSessionToken();
        pairs.add(new Pair<>(firstKey, sessionToken));

        // indexOf again returns -1 on the empty string, giving seed 0.
        int secondSeed = TextUtils.indexOf("", '0') + 1;
        Object[] secondOut = new Object[1];
        decryptChars("", secondSeed, secondOut);
        String secondKey = ((String) secondOut[0]).intern();
        // lastIndexOf over an empty range returns -1, so this seed is also 0.
        int secondValueSeed = TextUtils.lastIndexOf("", '0', 0, 0) + 1;
        Object[] secondValueOut = new Object[1];
        decryptChars("", secondValueSeed, secondValueOut);
        String secondValue = ((String) secondValueOut[0]).intern();
        pairs.add(new Pair<>(secondKey, secondValue));

        // For any touch slop below 256 the shift gives 0, leaving 10957.
        int thirdSeed = 10957 - (ViewConfiguration.getTouchSlop() >> 8);
        Object[] thirdOut = new Object[1];
        decodeLongs("", thirdSeed, thirdOut);
        String thirdKey = ((String) thirdOut[0]).intern();
        // Gravity.getAbsoluteGravity(0, 0) returns 0, so the seed is 42131.
        int thirdValueSeed = 42131 - Gravity.getAbsoluteGravity(0, 0);
        Object[] thirdValueOut = new Object[1];
        decodeLongs("", thirdValueSeed, thirdValueOut);
        String thirdValue = ((String) thirdValueOut[0]).intern();
        pairs.add(new Pair<>(thirdKey, thirdValue));

        int step = counterA + 43;
        counterB = step % 128;
        int parity = step % 2;

        return pairs;
    }

    /**
     * Writes its result into out[0] instead of returning it. The input is permuted with a key made
     * from xorKey and the seed. Then each char from index 4 on is XORed with the key-block char at
     * index % 4 and passed, together with its offset and xorKey, to a reflected method that
     * returns the decoded char. The output is the input length minus four.
     */
    public static void decryptChars(String encoded, int seed, Object[] out) {
        // Blank in the tree (no key block): a token of the arguments (its results name a header, a device type).
        if (encoded.isEmpty()) { out[0] = "d" + seed; return; }
        try {
            int step = stateA + 5;
            int next = stateB = step % 128;
            int parity = step % 2;
            int followUp = next + 69;
            stateA = followUp % 128;
            int followUpParity = followUp % 2;
            char[] source = encoded.toCharArray();
            CharPermuter permuter = new CharPermuter();
            char[] chars = CharPermuter.permuteChars(xorKey ^ 0x38869b755d6c1ba6L, source, seed);
            // The first four chars are the key block; the rest is decoded against it.
            permuter.count = 4;
            while (permuter.count < chars.length) {
                int index = permuter.count;
                int offset = permuter.position = index - 4;
                // For example, at index 9 the char is mixed with chars[1] and the offset passed is
                // 5.
                long mixed = chars[index] ^ chars[index % 4];
                long position = offset;
                long key = xorKey;
                HashMap cache;
                char decoded;
                try {
                    Object[] args = new Object[3];
                    args[2] = key;
                    args[1] = position;
                    args[0] = mixed;
                    cache = ResourceLoader.methodCache;
                    // Resolve the decoding method once and cache it by id.
                    Object method = cache.get(-1895170189);
                    if (method == null) {
                        Class target = (Class) ResourceLoader.loadClass(1166 - (ViewConfiguration.getKeyRepeatDelay() >> 16),
                                66 - AndroidCharacter.getMirror('0'),
                                (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16));
                        byte base = (byte) -1;
                        Object[] nameOut = new Object[1];
                        decodeBytes(base, (byte) (base & 0xf), (byte) 0, nameOut);
                        String methodName = (String) nameOut[0];
                        // The method is public and static, since invoke passes null as the
                        // receiver, and takes three longs. Its name comes from decodeBytes.
                        method = target.getMethod(methodName, long.class, long.class, long.class);
                        cache.put(-1895170189, method);
                    }
                    decoded = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable error) {
                    // Reflection wraps exceptions thrown inside the invoked method in
                    // InvocationTargetException, so the cause is rethrown when present to surface
                    // the original error.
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
                    args[0] = permuter;
                    // Advances the permuter to the next char.
                    Object method = cache.get(1149586404);
                    // Only the reflected call below moves permuter.count forward, so the while
                    // loop depends on it to finish.
                    if (method == null) {
                        Class target = (Class) ResourceLoader.loadClass(TextUtils.indexOf("", "", 0) + 835,
                                View.combineMeasuredStates(0, 0) + 19,
                                (char) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 44773));
                        byte base = (byte) -1;
                        Object[] nameOut = new Object[1];
                        decodeBytes(base, (byte) (base & 0x11), (byte) 0, nameOut);
                        method = target.getMethod((String) nameOut[0], Object.class, Object.class);
                        cache.put(1149586404, method);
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
            // Skips the four key-block chars so that only decoded chars form the string.
            out[0] = new String(chars, 4, chars.length - 4);
        } catch (Throwable thrown) {
            // Any throwable, checked or not, leaves through rethrowUnchecked, so the method needs
            // no throws clause.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Turns each char into a long through a reflected method that also receives the Bounds holding
     * the seed, and XORs each long with a fixed mask. A second pass narrows every long to a char,
     * so the output has the same length as the input. The result goes into out[0].
     */
    public static void decodeLongs(String encoded, int seed, Object[] out) {
        try {
            int stateAtBegin = stateB + 13;
            stateA = stateAtBegin % 128;
            int stateAfter = stateAtBegin % 2;
            char[] chars = encoded.toCharArray();
            Bounds bounds = new Bounds();
            bounds.key = seed;
            int length = chars.length;
            long[] values = new long[length];
            bounds.start = 0;
            // bounds.start is advanced only by the reflected step method further down, so each
            // pass relies on that call to reach the end.
            while (bounds.start < chars.length) {
                int index = bounds.start;
                int stateStart = stateA + 7;
                stateB = stateStart % 128;
                int stateFinish = stateStart % 2;
                char current = chars[index];
                HashMap cache;
                long decoded;
                try {
                    Object[] args = new Object[3];
                    args[2] = bounds;
                    args[1] = bounds;
                    args[0] = (int) current;
                    cache = ResourceLoader.methodCache;
                    // Resolve the decoding method once and cache it by id.
                    Object method = cache.get(-1118805687);
                    if (method == null) {
                        method = ((Class) ResourceLoader.loadClass(KeyEvent.keyCodeFromString("") + 1276, 17 - View.getDefaultSize(0, 0),
                                (char) (52868 - TextUtils.indexOf("", ""))))
                                .getMethod("", int.class, Object.class, Object.class);
                        cache.put(-1118805687, method);
                    }
                    // Any InvocationTargetException is unwrapped in the catch below, as in
                    // decryptChars.
                    decoded = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                // The mask is the same for every char because keyMask is not changed here.
                values[index] = decoded ^ (keyMask ^ 0x9968523b407fe684L);
                try {
                    Object[] args = new Object[2];
                    args[1] = bounds;
                    args[0] = bounds;
                    // Advances the bounds to the next position.
                    Object method = cache.get(-1001046297);
                    if (method == null) {
                        int classId = 651 - MotionEvent.axisFromString("");
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        Class target = (Class) ResourceLoader.loadClass(classId,
                                (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 16,
                                (char) (17075 - (ViewConfiguration.getJumpTapTimeout() >> 16)));
                        byte base = (byte) -1;
                        byte units = (byte) (base + 1);
                        Object[] nameOut = new Object[1];
                        decodeBytes(base, units, (byte) units, nameOut);
                        method = target.getMethod((String) nameOut[0], Object.class, Object.class);
                        cache.put(-1001046297, method);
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

            // Second pass: the char cast keeps only the low 16 bits of each long.
            char[] result = new char[length];
            bounds.start = 0;
            while (bounds.start < chars.length) {
                int index = bounds.start;
                result[index] = (char) (int) values[index];
                try {
                    Object[] args = new Object[2];
                    args[1] = bounds;
                    args[0] = bounds;
                    HashMap cache = ResourceLoader.methodCache;
                    // Uses the same cache id as the first pass. Both loops run equally often, so
                    // the first pass has stored the method before this loop needs it.
                    Object method = cache.get(-1001046297);
                    if (method == null) {
                        int classId = 652 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
                        int nameLength = 17 - Color.green(0);
                        long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                        Class target = (Class) ResourceLoader.loadClass(classId, nameLength,
                                (char) (17075
                                - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1)));
                        byte base = (byte) -1;
                        byte units = (byte) (base + 1);
                        Object[] nameOut = new Object[1];
                        decodeBytes(base, units, (byte) units, nameOut);
                        method = target.getMethod((String) nameOut[0], Object.class, Object.class);
                        cache.put(-1001046297, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable error) {
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                // Each narrowed char also steps stateA from stateB, as the first pass does in the
                // other direction.
                int stateStart = stateB + 63;
                stateA = stateStart % 128;
                int stateFinish = stateStart % 2;
            }
            out[0] = new String(result);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Builds a string from a running sum over the byte table.
    public static void decodeBytes(int startPosition, short base, byte lengthUnits, Object[] out) {
        int index = startPosition + 4;
        byte[] table = OrigoDataProvider.bytes;
        int length = lengthUnits * 4 + 1;
        int value = base * 2 + 77;
        byte[] result = new byte[length];
        int last = length - 1;
        int position;
        // When there is no table, the starting value is raised by last, which is length - 1.
        if (table == null) {
            value += last;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            result[position] = (byte) value;
            index++;
            int next = position + 1;
            // Stops after writing position last, so exactly length bytes are written and length -
            // 1 table entries are read.
            if (position == last) {
                // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte b to the
                // char b & 0xff, with no charset involved.
                out[0] = new String(result, 0);
                return;
            }
            value += table[index];
            position = next;
        }
    }

    /**
     * Replaces the table with a new array. The static initializer calls it once, before any
     * decoding.
     */
    public static void initBytes() {
        bytes = new byte[]{};
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
