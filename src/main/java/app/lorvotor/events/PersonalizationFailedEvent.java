/*
 * Builds a PERSONALIZATION_FAILED MelEvent with two entries, a hex digest of the token and the
 * failure's error code name, keyed by strings from decryptString. decryptString runs sixteen
 * rounds over each two-char block of its input. The round step and the block advance are resolved
 * by reflection, and their Method objects are shared through ResourceLoader.methodCache under
 * fixed ids. decodeMethodName rebuilds the reflected method names from methodNameDeltas. The
 * static block fills the delta table, counters and keys, which every decryptString call reads.
 */
package app.lorvotor.events;

import android.graphics.Color;
import android.media.AudioTrack;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.d.cipher.RoundState;
import com.selbevia.origo.statistics.StatisticsMelEvent;

import analytics2.MelEvent;
import app.foreground.DigestUtil;
import app.reflect.ResourceLoader;

import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

public final class PersonalizationFailedEvent extends MelEvent {
    /**
     * Round keys set by initKeys; key0 and key2 are cut to 16 bits after an XOR with a long
     * constant, while key1 and key3 go to the round step unchanged.
     */
    public static char key2;
    /**
     * Read by decodeMethodName only when a name longer than one byte is requested.
     */
    public static byte[] methodNameDeltas = null;
    public static char key3;
    public static char key0;
    public static char key1;
    /**
     * Counters that decryptString steps modulo 128; their parity decides each branch it takes.
     */
    public static int flowIndex;
    public static int flowSeed;

    static {
        // The table and counters are set before the keys, so all are ready before the first
        // decryptString call.
        initMethodNameDeltas();
        flowIndex = 0;
        flowSeed = 1;
        initKeys();
        Color.blue(0);
        android.os.Process.myTid();
    }

    /**
     * Hands the PERSONALIZATION_FAILED type and the two entries from entries() to the superclass.
     */
    public PersonalizationFailedEvent(String token, MobileKeysException failure) {
        super(StatisticsMelEvent.EventType.PERSONALIZATION_FAILED, entries(token, failure));
    }

    // Java 17 wants super(...) first, so the entries are built here.
    private static Map.Entry[] entries(String token, MobileKeysException failure) {
        StatisticsMelEvent.EventType type = StatisticsMelEvent.EventType.PERSONALIZATION_FAILED;
        Map.Entry[] entries = new Map.Entry[2];
        // The key length is 10 plus the dead-char result for zero arguments.
        int tokenKeyLength = KeyEvent.getDeadChar(0, 0) + 10;
        Object[] tokenKeyOut = new Object[1];
        decryptString("", tokenKeyLength, tokenKeyOut);
        String tokenKey = ((String) tokenKeyOut[0]).intern();
        // Only the digest from DigestUtil.digestHex is stored, not the token itself.
        String tokenDigest = DigestUtil.digestHex(token);
        entries[0] = new AbstractMap.SimpleEntry<>(tokenKey, tokenDigest);
        // The scroll delay shifted right by 16 is 0 for any delay below 65536, which gives a
        // length of 9.
        int errorKeyLength = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 9;
        Object[] errorKeyOut = new Object[1];
        decryptString("", errorKeyLength, errorKeyOut);
        String errorKey = ((String) errorKeyOut[0]).intern();
        // getErrorCode() must not be null, or name() throws NullPointerException.
        String errorCode = failure.getErrorCode().name();
        entries[1] = new AbstractMap.SimpleEntry<>(errorKey, errorCode);
        return entries;
    }

    public static void initKeys() {
        key0 = '\ub5b0';
        key3 = '\u1c57';
        key2 = '\u3446';
        key1 = '\ub962';
    }

    // Decrypts a string two chars at a time; the cipher rounds run through reflectively resolved methods.
    public static void decryptString(String encrypted, int length, Object[] out) {
        try {
            // With flowSeed at 1 after class init, flow is 36, which is even, so the cipher path
            // runs and flowIndex becomes 36.
            int flow = flowSeed + 35;
            flowIndex = flow % 128;
            if (flow % 2 == 0) {
                char[] input = (char[]) encrypted.toCharArray();
                RoundState state = new RoundState();
                char[] output = new char[input.length];
                state.position = 0;
                char[] block = new char[2];
                // The label lets the advance step inside the round loop restart the outer block
                // loop.
                blocks: while (true) {
                    int position = state.position;
                    int inputLength = input.length;
                    // flag is 1 and is tested only at the end, where an odd endFlow returns the
                    // result directly.
                    int flag = 1;
                    // Blocks are two chars wide, so the input length must be even for block[1] to
                    // stay in range.
                    if (position < inputLength) {
                        block[0] = input[position];
                        position++;
                        block[1] = input[position];
                        int sum = 58224;
                        int round = 0;
                        while (true) {
                            // The exit check comes first: once round reaches 16, the block is
                            // written at state.position, advance moves the state on, and continue
                            // blocks re-reads the new position.
                            if ((round < 16 ? 0 : 1) != 0) {
                                int blockStart = state.position;
                                output[blockStart] = block[0];
                                output[blockStart + 1] = block[1];
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = state;
                                    args[0] = state;
                                    HashMap cache = ResourceLoader.methodCache;
                                    Object advance = cache.get(-470179232);
                                    if (advance == null) {
                                        // The class id and two platform-derived values go to
                                        // ResourceLoader.loadClass, whose result is searched for a
                                        // two-Object advance method.
                                        Class owner = (Class) ResourceLoader.loadClass(1166 - KeyEvent.keyCodeFromString(""),
                                                (ViewConfiguration.getScrollDefaultDelay() >> 16) + 18,
                                                (char) View.combineMeasuredStates(0, 0));
                                        byte zero = (byte) 0;
                                        byte zeroCopy = (byte) zero;
                                        Object[] nameOut = new Object[1];
                                        // lengthFactor 0 gives size 1, and startFactor 0 gives
                                        // start 122, so the name is one byte and the table is not
                                        // read.
                                        decodeMethodName(zero, zeroCopy, (byte) zeroCopy, nameOut);
                                        advance = owner.getMethod((String) nameOut[0], Object.class, Object.class);
                                        cache.put(-470179232, advance);
                                    }
                                    ((Method) advance).invoke(null, args);
                                    continue blocks;
                                } catch (Throwable error) {
                                    Throwable cause = error.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw error;
                                }
                            }
                            // Each round writes flowSeed from flowIndex + 17 modulo 128.
                            int roundFlow = flowIndex + 17;
                            flowSeed = roundFlow % 128;
                            int roundParity = roundFlow % 2;
                            char right = block[1];
                            char left = block[0];
                            // By Java precedence this is (left + sum) ^ ((left << 4) + k), where k
                            // is the low 16 bits of key0 XOR the long constant.
                            int mixed = left + sum ^ (left << 4) + (char) (int) (PersonalizationFailedEvent.key0 ^ 0x2c78b07c27c0edfaL);
                            int shifted = left >>> 5;
                            char firstKey = PersonalizationFailedEvent.key1;
                            HashMap cache;
                            char newRight;
                            try {
                                Object[] args = new Object[4];
                                args[3] = (int) firstKey;
                                args[2] = shifted;
                                args[1] = mixed;
                                args[0] = (int) right;
                                cache = ResourceLoader.methodCache;
                                // The step Method is resolved once under a fixed cache id, so
                                // later rounds skip reflection.
                                Object roundStep = cache.get(759755869);
                                if (roundStep == null) {
                                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                    // Adding the sign of the packed group position to 873 gives a
                                    // class id of 872, 873 or 874.
                                    int classId = (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)
                                            + 873;
                                    int classGroup = ExpandableListView.getPackedPositionType(0L) + 19;
                                    float maxVolume = AudioTrack.getMaxVolume();
                                    Class owner = (Class) ResourceLoader.loadClass(classId, classGroup,
                                            (char) (1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)));
                                    byte zero = (byte) 0;
                                    byte zeroCopy = (byte) zero;
                                    Object[] nameOut = new Object[1];
                                    // startFactor 1 gives 122 - 55 = 67 as the single byte; size
                                    // stays 1, so no delta is read.
                                    decodeMethodName(zero, zeroCopy, (byte) (zeroCopy + 1), nameOut);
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
                                // The step receives right, mixed, shifted and key1, and its
                                // Character result becomes the new right half.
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
                            char secondKey = PersonalizationFailedEvent.key3;
                            char newLeft;
                            try {
                                Object[] args = new Object[4];
                                args[3] = (int) secondKey;
                                args[2] = shiftedRight;
                                args[1] = mixedRight;
                                args[0] = (int) previousLeft;
                                // This uses the same cache id as the first half-round, so it
                                // normally reuses the Method stored there.
                                Object roundStep = cache.get(759755869);
                                if (roundStep == null) {
                                    Class owner = (Class) ResourceLoader.loadClass(873 - Color.green(0), View.MeasureSpec.getMode(0) + 19,
                                            (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
                                    byte zero = (byte) 0;
                                    byte zeroCopy = (byte) zero;
                                    Object[] nameOut = new Object[1];
                                    decodeMethodName(zero, zeroCopy, (byte) (zeroCopy + 1), nameOut);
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
                            // sum falls by 40503 after each round, giving the 16 rounds distinct
                            // values.
                            sum -= 40503;
                            round++;
                        }
                    }
                    // length must not exceed the output length, or the String constructor throws.
                    String result = new String(output, 0, length);
                    // endFlow is flowIndex + 33, written to flowSeed; an odd value returns the
                    // result through the flag test.
                    int endFlow = flowIndex + 33;
                    flowSeed = endFlow % 128;
                    if ((endFlow % 2 == 0 ? 0 : flag) != 0) {
                        out[0] = result;
                        return;
                    }
                    try {
                        int trap = 52 / 0;
                        out[0] = result;
                        return;
                    } catch (Throwable error) {
                        throw error;
                    }
                }
            }
            encrypted.toCharArray();
            try {
                throw null;
            } catch (Throwable error) {
                throw error;
            }
        } catch (Throwable thrown) {
            // Checked throwables pass through unchanged because the cast in rethrowUnchecked is
            // erased.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rebuilds a method name from the delta table.
    public static void decodeMethodName(int lengthFactor, int offsetFactor, short startFactor, Object[] out) {
        // The first byte is 122 minus 55 per startFactor, the size is twice lengthFactor plus one,
        // and reading starts at 4 minus twice offsetFactor.
        int value = 122 - startFactor * 55;
        byte[] deltas = PersonalizationFailedEvent.methodNameDeltas;
        int size = lengthFactor * 2 + 1;
        int position = 4 - offsetFactor * 2;
        byte[] bytes = new byte[size];
        int last = size - 1;
        int written;
        // This branch runs only while the table is null: the first byte drops by the start
        // position, and reading begins one entry later.
        if (deltas == null) {
            int previous = position;
            previous++;
            written = 0;
            value = -position + value;
            position = previous;
        } else {
            written = 0;
        }
        // Each next byte is the previous one minus the next delta; the loop stops right after
        // index size-1 is written.
        while (true) {
            bytes[written] = (byte) value;
            int next = written + 1;
            if (written == last) {
                // The hibyte form of the String constructor turns each byte into a char with a
                // zero high byte.
                out[0] = new String(bytes, 0);
                return;
            }
            byte delta = deltas[position];
            position++;
            written = next;
            value = -delta + value;
        }
    }

    public static void initMethodNameDeltas() {
        methodNameDeltas = new byte[]{};
    }

    /**
     * The erased cast lets any Throwable be thrown without declaring it, while callers still write
     * throw.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
