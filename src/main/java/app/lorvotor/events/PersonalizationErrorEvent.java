/*
 * Builds a PERSONALIZATION_FAILED statistics event whose three entries hold a hex digest of the
 * token, the failure's error code name and its stack trace text. Each entry key comes from
 * decryptString. For empty input, decryptString returns "p" followed by the requested length.
 * Otherwise it runs sixteen rounds over each two-char block, with the round step and the block
 * advance resolved by reflection and cached in ResourceLoader.methodCache. decodeMethodName builds
 * the reflected method names from methodNameDeltas. The static block must fill the delta table,
 * counters and keys before any decryptString call. getProperties returns a one-entry map whose key
 * comes from the same routine.
 */
package app.lorvotor.events;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.d.cipher.RoundState;
import com.selbevia.origo.statistics.StatisticsEvent;
import com.selbevia.origo.statistics.AbstractStatisticsEvent;

import app.foreground.DigestUtil;
import app.reflect.ResourceLoader;

import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PersonalizationErrorEvent extends AbstractStatisticsEvent {
    /**
     * Round keys set by initKeys; key0 and key2 are folded with a long constant and cut to 16 bits
     * before use, while key1 and key3 go to the round step unchanged.
     */
    public static char key2;
    /**
     * Delta table read by decodeMethodName, and only when the requested name is longer than one
     * byte.
     */
    public static byte[] methodNameDeltas = null;
    public static char key3;
    public static char key0;
    public static char key1;
    /**
     * flowIndex and flowSeed are stepped modulo 128 by decryptString, each step writing one from
     * the other; their parity picks branches.
     */
    public static int flowIndex;
    public static int flowSeed;
    /**
     * Stepped by the static block and getProperties; the parity of their sum picks which key and
     * count getProperties returns.
     */
    public static int statsFlowIndex;
    public static int statsFlowSeed;

    static {
        // The delta table and counters are set first and the keys after, so both are in place
        // before any decryptString call.
        initMethodNameDeltas();
        PersonalizationErrorEvent.flowIndex = 0;
        flowSeed = 1;
        statsFlowIndex = 0;
        statsFlowSeed = 1;
        initKeys();
        Color.rgb(0, 0, 0);
        TextUtils.lastIndexOf("", '0', 0);
        ExpandableListView.getPackedPositionType(0L);
        TypedValue.complexToFraction(0, 0.0F, 0.0F);
        // With statsFlowSeed at 1, flow is 106, which is even, so the branch below is skipped and
        // statsFlowIndex becomes 106.
        int flow = statsFlowSeed + 105;
        statsFlowIndex = flow % 128;
        if ((flow % 2 == 0 ? 1 : 0) != 1) {
            try {
                throw null;
            } catch (Throwable error) {
                throw error;
            }
        }
    }

    /**
     * Hands the PERSONALIZATION_FAILED type and the three entries from entries() to the
     * superclass.
     */
    public PersonalizationErrorEvent(String token, MobileKeysException failure) {
        super(StatisticsEvent.EventType.PERSONALIZATION_FAILED, entries(token, failure));
    }

    // Java 17 wants super(...) first, so the entries are built here.
    private static Map.Entry[] entries(String token, MobileKeysException failure) {
        StatisticsEvent.EventType type = StatisticsEvent.EventType.PERSONALIZATION_FAILED;
        Map.Entry[] entries = new Map.Entry[3];
        // The key length is 17 minus the gid lookup result; on the empty-input path decryptString
        // turns that number into the key "p" plus the length.
        int tokenKeyLength = 17 - android.os.Process.getGidForName("");
        Object[] tokenKeyOut = new Object[1];
        decryptString("",
                tokenKeyLength, tokenKeyOut);
        String tokenKey = ((String) tokenKeyOut[0]).intern();
        // Only the digest from DigestUtil.digestHex goes into the entry, not the raw token.
        String tokenDigest = DigestUtil.digestHex(token);
        entries[0] = new AbstractMap.SimpleEntry<>(tokenKey, tokenDigest);
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        // Five minus the sign of the packed position gives 4, 5 or 6 when that value is positive,
        // zero or negative.
        int errorKeyLength = 5 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
        Object[] errorKeyOut = new Object[1];
        decryptString("", errorKeyLength, errorKeyOut);
        String errorKey = ((String) errorKeyOut[0]).intern();
        // getErrorCode() must not be null, or name() throws NullPointerException.
        String errorCode = failure.getErrorCode().name();
        entries[1] = new AbstractMap.SimpleEntry<>(errorKey, errorCode);
        // Color.red(0) is 0, so the length is 7 and the empty-input key is p7.
        int traceKeyLength = Color.red(0) + 7;
        Object[] traceKeyOut = new Object[1];
        decryptString("", traceKeyLength, traceKeyOut);
        String traceKey = ((String) traceKeyOut[0]).intern();
        // Arrays.toString renders every frame into one bracketed, comma-separated string.
        String stackTrace = Arrays.toString(failure.getStackTrace());
        entries[2] = new AbstractMap.SimpleEntry<>(traceKey, stackTrace);
        return entries;
    }

    /**
     * Sets the four round keys; the static block calls it after the counters are initialised.
     */
    public static void initKeys() {
        key0 = '\ueaa3';
        key3 = '\u69f2';
        key2 = '\u8565';
        key1 = '\u23f5';
    }

    // Decrypts a string two chars at a time; the cipher rounds run through reflectively resolved methods.
    public static void decryptString(String encrypted, int length, Object[] out) {
        // Its text is blank in the tree; the results name the event's properties: a token made of its arguments.
        if (encrypted.isEmpty()) {
            // For example, a length of 7 yields "p7"; neither the counters nor the cached methods
            // are touched on this path.
            out[0] = "p" + length;
            return;
        }
        try {
            // flow is flowIndex + 111, and flowSeed keeps it modulo 128; its parity picks one of
            // the two input branches.
            int flow = PersonalizationErrorEvent.flowIndex + 111;
            flowSeed = flow % 128;
            char[] input;
            if ((flow % 2 == 0 ? 45 : 58) != 45) {
                input = encrypted.toCharArray();
            } else {
                input = encrypted.toCharArray();
                try {
                    int trap = 43 / 0;
                } catch (Throwable error) {
                    throw error;
                }
            }
            int setupFlow = flowSeed + 89;
            PersonalizationErrorEvent.flowIndex = setupFlow % 128;
            int setupParity = setupFlow % 2;
            // RoundState holds the offset of the current block; only the reflected advance method
            // moves it, not this loop.
            RoundState state = new RoundState();
            char[] output = new char[input.length];
            state.position = 0;
            // block[0] is the left half and block[1] the right half of the current pair.
            char[] block = new char[2];
            while (true) {
                int position = state.position;
                // The loop ends once position reaches the input length; the input length must be
                // even, since block[1] reads the char after position.
                if ((position < input.length ? 0 : 1) != 1) {
                    int blockFlow = PersonalizationErrorEvent.flowIndex + 63;
                    int seed = flowSeed = blockFlow % 128;
                    int blockParity = blockFlow % 2;
                    block[0] = input[position];
                    position++;
                    block[1] = input[position];
                    // sum starts at 58224 and drops by 40503 after each round, in plain int
                    // arithmetic.
                    int sum = 58224;
                    int roundFlow = seed + 101;
                    PersonalizationErrorEvent.flowIndex = roundFlow % 128;
                    int roundParity = roundFlow % 2;
                    // Each of the sixteen rounds updates the right half from the left, then the
                    // left half from the new right.
                    for (int round = 0; round < 16; round++) {
                        char right = block[1];
                        char left = block[0];
                        // By Java precedence this is (left + sum) ^ ((left << 4) + k), where k is
                        // the low 16 bits of key0 XOR the long constant.
                        int mixed = left + sum ^ (left << 4) + (char) (int) (PersonalizationErrorEvent.key0 ^ 0x2c78b07c27c0edfaL);
                        int shifted = left >>> 5;
                        char firstKey = PersonalizationErrorEvent.key1;
                        HashMap cache;
                        char newRight;
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) firstKey;
                            args[2] = shifted;
                            args[1] = mixed;
                            args[0] = (int) right;
                            cache = ResourceLoader.methodCache;
                            // The round step Method is looked up once under a fixed id in the
                            // shared ResourceLoader.methodCache, so later rounds and calls skip
                            // reflection.
                            Object roundStep = cache.get(759755869);
                            if (roundStep == null) {
                                int classId = 872 - TextUtils.lastIndexOf("", '0', 0, 0);
                                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                // The class id and two sign-derived values go to
                                // ResourceLoader.loadClass, whose result is cast to Class and
                                // searched for the step method.
                                Class owner = (Class) ResourceLoader.loadClass(classId,
                                        (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)
                                        + 18,
                                        (char) (1
                                        - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)));
                                byte zero = (byte) 0;
                                byte zeroCopy = (byte) zero;
                                Object[] nameOut = new Object[1];
                                // All three factors are 0, so decodeMethodName returns a one-byte
                                // name with value 67 and never reads the delta table.
                                decodeMethodName(zero, zeroCopy, (byte) zeroCopy, nameOut);
                                String methodName = (String) nameOut[0];
                                Class[] parameterTypes = new Class[4];
                                Class<Integer> intType = int.class;
                                parameterTypes[0] = intType;
                                parameterTypes[1] = intType;
                                parameterTypes[2] = intType;
                                parameterTypes[3] = intType;
                                roundStep = owner.getMethod(methodName, parameterTypes);
                                cache.put(759755869, roundStep);
                            }
                            // The static step takes four ints in the order right, mixed, shifted,
                            // key; its Character result becomes the new right half.
                            newRight = (Character) ((Method) roundStep).invoke(null, args);
                        } catch (Throwable error) {
                            Throwable cause = error.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw error;
                        }
                        block[1] = newRight;
                        char previousLeft = block[0];
                        int mixedRight = newRight + sum ^ (newRight << 4) + (char) (int) (key2 ^ 0x2c78b07c27c0edfaL);
                        int shiftedRight = newRight >>> 5;
                        char secondKey = PersonalizationErrorEvent.key3;
                        char newLeft;
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) secondKey;
                            args[2] = shiftedRight;
                            args[1] = mixedRight;
                            args[0] = (int) previousLeft;
                            // This uses the same cache id as the first half-round, so the lookup
                            // normally hits the Method stored there in the same round.
                            Object roundStep = cache.get(759755869);
                            if (roundStep == null) {
                                int classId = TextUtils.indexOf("", "", 0) + 873;
                                long uptimeMillis = SystemClock.uptimeMillis();
                                Class owner = (Class) ResourceLoader.loadClass(classId,
                                        (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 18,
                                        (char) View.MeasureSpec.getMode(0));
                                byte zero = (byte) 0;
                                byte zeroCopy = (byte) zero;
                                Object[] nameOut = new Object[1];
                                decodeMethodName(zero, zeroCopy, (byte) zeroCopy, nameOut);
                                String methodName = (String) nameOut[0];
                                Class[] parameterTypes = new Class[4];
                                Class<Integer> intType = int.class;
                                parameterTypes[0] = intType;
                                parameterTypes[1] = intType;
                                parameterTypes[2] = intType;
                                parameterTypes[3] = intType;
                                roundStep = owner.getMethod(methodName, parameterTypes);
                                cache.put(759755869, roundStep);
                            }
                            newLeft = (Character) ((Method) roundStep).invoke(null, args);
                        } catch (Throwable error) {
                            Throwable cause = error.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw error;
                        }
                        block[0] = newLeft;
                        // Lowering sum here gives each of the 16 rounds its own value.
                        sum -= 40503;
                    }
                    // The block is written at the offset read from state before the advance call
                    // moves it on.
                    int blockStart = state.position;
                    output[blockStart] = block[0];
                    output[blockStart + 1] = block[1];
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        HashMap cache = ResourceLoader.methodCache;
                        // The advance method has its own cache id and receives the same state
                        // object as both arguments.
                        Object advance = cache.get(-470179232);
                        if (advance == null) {
                            Class owner = (Class) ResourceLoader.loadClass((ViewConfiguration.getPressedStateDuration() >> 16) + 1166,
                                    17 - MotionEvent.axisFromString(""), (char) View.resolveSize(0, 0));
                            byte zero = (byte) 0;
                            byte one = (byte) (zero + 1);
                            Object[] nameOut = new Object[1];
                            // Factors 0, 1, 0 give a size of 1 and a start value of 1*55+67 = 122,
                            // so again one byte and no table read.
                            decodeMethodName(zero, one, (byte) (one - 1), nameOut);
                            advance = owner.getMethod((String) nameOut[0], Object.class, Object.class);
                            cache.put(-470179232, advance);
                        }
                        ((Method) advance).invoke(null, args);
                        // continue re-reads state.position, so progress depends on the advance
                        // call moving it; without that move the same block would be processed
                        // again.
                        continue;
                    } catch (Throwable error) {
                        Throwable cause = error.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw error;
                    }
                }
                // Only the first length chars are kept; length must not exceed the output length,
                // or the String constructor throws.
                out[0] = new String(output, 0, length);
                return;
            }
        } catch (Throwable thrown) {
            // Checked throwables escape unchanged through the erased cast in rethrowUnchecked.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rebuilds a method name from the delta table.
    public static void decodeMethodName(short offsetFactor, short startFactor, byte lengthFactor, Object[] out) {
        // Reading starts at 4 minus twice offsetFactor; the name has lengthFactor*4+1 bytes and
        // starts at startFactor*55+67.
        int position = 4 - offsetFactor * 2;
        byte[] deltas = PersonalizationErrorEvent.methodNameDeltas;
        int size = lengthFactor * 4 + 1;
        int value = startFactor * 55 + 67;
        byte[] bytes = new byte[size];
        int written;
        // This branch runs only while methodNameDeltas is still null: the first byte becomes size
        // plus the start position, and reading starts one entry later.
        if (deltas == null) {
            int previous = position;
            position++;
            value = size + previous;
            written = 0;
        } else {
            written = 0;
        }
        // Each later byte is the previous one plus the next signed delta; the loop stops as soon
        // as size bytes are written.
        while (true) {
            int next = written + 1;
            bytes[written] = (byte) value;
            if (next == size) {
                // new String(bytes, 0) is the hibyte constructor, so each byte becomes a char
                // whose high byte is 0.
                out[0] = new String(bytes, 0);
                return;
            }
            byte delta = deltas[position];
            position++;
            value += delta;
            written = next;
        }
    }

    public static void initMethodNameDeltas() {
        methodNameDeltas = new byte[]{};
    }

    /**
     * Within this class statsFlowIndex is written only by the static block, which leaves it at
     * 106. So flow is 197, which is odd, giving key p28 and count 1, and statsFlowSeed becomes 69.
     */
    @Override
    public final Map<String, Number> getProperties() {
        int flow = statsFlowIndex + 91;
        statsFlowSeed = flow % 128;
        String key;
        Integer count;
        if ((flow % 2 == 0 ? 13 : 60) != 13) {
            // Color.blue(0) is 0, so the length is 28.
            int keyLength = Color.blue(0) + 28;
            Object[] keyOut = new Object[1];
            decryptString("",
                    keyLength, keyOut);
            key = ((String) keyOut[0]).intern();
            count = 1;
        } else {
            // Shifting 118 by Color.blue(0), which is 0, keeps 118, so the empty-input key is
            // p118.
            int keyLength = 118 << Color.blue(0);
            Object[] keyOut = new Object[1];
            decryptString("",
                    keyLength, keyOut);
            key = ((String) keyOut[0]).intern();
            count = 0;
        }
        // The result is an immutable map with one entry.
        return Collections.singletonMap(key, count);
    }

    /**
     * The cast to T is erased, so any Throwable, checked or not, is thrown as-is; the return type
     * only lets callers write throw for flow analysis.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
