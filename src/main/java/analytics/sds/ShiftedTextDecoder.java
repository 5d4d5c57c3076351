/*
 * Produces the SQL text for a Room shared statement by adding a fixed offset to each source
 * character, passing it with seedValue to a reflectively resolved two-int helper, then rotating
 * the result left and reversing it. A second helper, resolved once and cached under key 1847850377
 * in ResourceLoader.methodCache, is called with the StreamState after each character; both loops
 * advance only through it, since nothing else changes state.position. decodeString builds that
 * helper's name from tableBytes. Static counters stepA to stepC change modulo 128 without
 * affecting the result.
 */
package analytics.sds;

import android.graphics.PointF;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.runtime.cipher.StreamState;
import com.selbevia.origo.analytics.data.sds.roomdb.MelSdsDatabase;

import java.lang.reflect.Method;
import java.util.HashMap;

import app.reflect.ResourceLoader;
import androidx.room.SharedSQLiteStatement;

/**
 * Builds its text by mapping, rotating and reversing a character table through reflectively resolved helpers.
 */
public final class ShiftedTextDecoder extends SharedSQLiteStatement {
    /**
     * Holds the deltas decodeString subtracts; initTable fills it from the static initializer.
     */
    public static byte[] tableBytes = null;
    public static int stepA;
    public static int stepB;
    public static int stepC;
    /**
     * Second argument of every character-mapping helper call, the same for every position.
     */
    public static int seedValue;

    static {
        initTable();
        stepA = 1;
        stepB = 0;
        stepC = 1;
        seedValue = 778793602;
    }

    /**
     * Returns the interned text; reflective and helper failures propagate unwrapped through
     * sneakyThrow.
     */
    @Override
    public final String createQuery() {
        try {
            int step = ShiftedTextDecoder.stepC + 91;
            ShiftedTextDecoder.stepB = step % 128;
            int parity = step % 2;
            PointF.length(0.0F, 0.0F);
            TextUtils.getOffsetAfter("", 0);
            PointF.length(0.0F, 0.0F);
            // The right shift gives 0 for any delay under 65536 ms, so length is 18 for ordinary
            // settings.
            int length = 18 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
            int offset = 106 - TextUtils.getTrimmedLength("");
            // The rotation step; it is applied only when positive.
            int shift = MotionEvent.axisFromString("") + 16;
            char[] source = ""
                    .toCharArray();
            // state shares the loop position with the advance helper and also records the current
            // source character.
            StreamState state = new StreamState();
            char[] chars = new char[length];
            // Reset before the mapping loop; the reversal loop resets it again.
            state.position = 0;
            while (true) {
                int position = state.position;
                if (position < length) {
                    // Writes source plus offset into chars and records the raw source character in
                    // state.current.
                    char shifted = chars[position] = (char) ((state.current = source[position]) + offset);
                    int seed = ShiftedTextDecoder.seedValue;
                    HashMap cache;
                    char charValue;
                    try {
                        Object[] args = new Object[2];
                        args[1] = seed;
                        args[0] = (int) shifted;
                        // The cache reference fetched here is reused for the advance-helper lookup
                        // below.
                        cache = ResourceLoader.methodCache;
                        Object method = cache.get(740402885);
                        if (method == null) {
                            float minVolume = AudioTrack.getMinVolume();
                            Class loaderClass = (Class) ResourceLoader.loadClass(minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1,
                                    (ViewConfiguration.getJumpTapTimeout() >> 16) + 17,
                                    (char) (14076 - (ViewConfiguration.getLongPressTimeout() >> 16)));
                            Class[] paramTypes = new Class[2];
                            paramTypes[1] = paramTypes[0] = int.class;
                            method = loaderClass.getMethod("", paramTypes);
                            cache.put(740402885, method);
                        }
                        // The returned Character replaces the shifted value in chars at the same
                        // position.
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    chars[position] = charValue;
                    try {
                        Object[] args = new Object[2];
                        // Passed state as both arguments; this call is what moves state.position
                        // forward.
                        args[1] = state;
                        args[0] = state;
                        Object method = cache.get(1847850377);
                        if (method == null) {
                            Class loaderClass = (Class) ResourceLoader.loadClass(479 - (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                                    27 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                                    (char) (43168 - TextUtils.indexOf("", "", 0)));
                            byte zero = (byte) 0;
                            byte zeroCopy = (byte) zero;
                            Object[] nameOut = new Object[1];
                            decodeString(zero, zeroCopy, (byte) zeroCopy, nameOut);
                            method = loaderClass.getMethod((String) nameOut[0], Object.class, Object.class);
                            cache.put(1847850377, method);
                        }
                        ((Method) method).invoke(null, args);
                        // Restarts the loop, which rereads state.position after the helper moved
                        // it.
                        continue;
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                // Rotates left by shift: the first shift chars move to the end and the rest move
                // to the front, so "abcde" with shift 2 becomes "cdeab".
                if (shift > 0) {
                    state.count = shift;
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    int tail = state.count;
                    System.arraycopy(copy, 0, chars, length - tail, tail);
                    int head = state.count;
                    System.arraycopy(copy, head, chars, 0, length - head);
                }
                // Writes chars in reverse order, so "cdeab" ends up as "baedc".
                char[] reversed = new char[length];
                state.position = 0;
                while (true) {
                    int index = state.position;
                    // The test is true while index is below length.
                    if ((index < length ? 0 : 1) != 1) {
                        reversed[index] = chars[length - index - 1];
                        // Same advance helper and cache key as the first loop, so it is normally
                        // already resolved here.
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            HashMap cache = ResourceLoader.methodCache;
                            Object method = cache.get(1847850377);
                            if (method == null) {
                                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                Class loaderClass = (Class) ResourceLoader.loadClass((complexToFraction > 0.0F ? 1
                                        : complexToFraction == 0.0F ? 0 : -1) + 479,
                                        27 - TextUtils.getCapsMode("", 0, 0),
                                        (char) (43168 - (ViewConfiguration.getPressedStateDuration() >> 16)));
                                byte zero = (byte) 0;
                                byte zeroCopy = (byte) zero;
                                Object[] nameOut = new Object[1];
                                decodeString(zero, zeroCopy, (byte) zeroCopy, nameOut);
                                method = loaderClass.getMethod((String) nameOut[0], Object.class, Object.class);
                                cache.put(1847850377, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        int counter = ShiftedTextDecoder.stepA + 119;
                        int counterMod = counter % 128;
                        int counterParity = counter % 2;
                        continue;
                    }
                    int counter = ShiftedTextDecoder.stepA + 49;
                    int counterMod = counter % 128;
                    int counterParity = counter % 2;
                    // Built only after every position is filled, once state.position reaches
                    // length.
                    String text = new String(reversed);
                    int nextCounter = ShiftedTextDecoder.stepA + 23;
                    int nextMod = nextCounter % 128;
                    int nextParity = nextCounter % 2;
                    String result = text.intern();
                    int finalCounter = ShiftedTextDecoder.stepB + 75;
                    // Advances stepC from stepB; the other counters computed here are not stored.
                    ShiftedTextDecoder.stepC = finalCounter % 128;
                    int finalParity = finalCounter % 2;
                    return result;
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Hands the database to SharedSQLiteStatement, which calls createQuery to obtain its statement
     * text.
     */
    public ShiftedTextDecoder(MelSdsDatabase database) {
        super(database);
    }

    /**
     * Builds a name of 1 - count*3 characters: the first is 120 - offset*2, and each later one
     * subtracts tableBytes[position], starting at 4 - start*2. With count 0 the single character
     * is written and the method returns without reading the table; count -1 gives four characters
     * and reads three deltas.
     */
    public static void decodeString(short offset, short start, short count, Object[] out) {
        int length = 1 - count * 3;
        int value = 120 - offset * 2;
        int position = 4 - start * 2;
        byte[] table = ShiftedTextDecoder.tableBytes;
        byte[] chars = new byte[length];
        int index;
        if (table == null) {
            int previous = position;
            position++;
            value = previous + -length;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            int next = index + 1;
            chars[index] = (byte) value;
            if (next == length) {
                // String(byte[], int) with 0 makes each char the unsigned byte value with a zero
                // high byte.
                out[0] = new String(chars, 0);
                return;
            }
            byte delta = table[position];
            position++;
            value += -delta;
            index = next;
        }
    }

    /**
     * Called from the static initializer before createQuery can run.
     */
    public static void initTable() {
        tableBytes = new byte[]{};
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast lets a checked throwable leave createQuery as it is, without wrapping.
        throw (T) thrown;
    }
}
