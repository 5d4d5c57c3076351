/*
 * Builds the field set for an unlock statistics event. The constructor hands the superclass the
 * UNLOCK event type and thirteen map entries built by entries(). Each entry pairs an interned key
 * string with a value taken from the reader, the endpoint, the authentication result or a flag.
 * Every key comes from decodeCharString or decodeIntKeyed, which write their result into slot 0 of
 * a one-element Object array. Both decoders resolve reflective helpers through
 * ResourceLoader.methodCache and rewrite the shared counters decodeCursor and decodeSlot.
 * decodeByteString builds those helpers' method names from decodeKey, which initTables sets from
 * the static block before anything else runs.
 */
package app.unlock;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.seos.access.domain.AuthenticationInfo;
import com.d.cipher.LevelState;
import com.d.cipher.SboxState;
import com.selbevia.origo.api.OrigoEndpointInfo;
import com.selbevia.origo.statistics.StatisticsMelEvent;
import com.selbevia.origo.statistics.ble.UnlockEventType;
import com.selbevia.origo.api.KeyMetadataParser;

import app.foreground.DigestUtil;
import app.reflect.ResourceLoader;
import app.scan.ScanHistoryReader;

import analytics2.MelEvent;

import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// Unlock statistics event carrying reader, endpoint and authentication details under obfuscated keys.
public final class UnlockStatisticsEvent2 extends MelEvent {

    /**
     * Byte table read by decodeByteString. This null initializer comes before the static block in
     * source order, so it runs first, and the array assigned by initTables is the value that
     * stays.
     */
    public static byte[] decodeKey = null;
    /**
     * Both counters are rewritten by the decoders as (the other counter + a constant) % 128, so
     * each stays within 0..127. decodeSlot starts at 1.
     */
    public static int decodeCursor;
    public static int decodeSlot;
    /**
     * Word table for decodeIntKeyed. When it is empty, that method returns its argument token.
     * Otherwise it needs at least 18 words, because the rounds read indices 0 to 15 and the final
     * swap reads 16 and 17.
     */
    public static int[] keyTable;
    /**
     * Passed as the second int argument to the per-character helper in decodeCharString.
     */
    public static int seed;

    static {
        // Runs before the other assignments, so decodeKey is set before any decoder can reach
        // decodeByteString.
        initTables();
        decodeCursor = 0;
        decodeSlot = 1;
        keyTable = new int[]{};
        seed = 778793486;
    }


    /**
     * A null device or authInfoResult only turns the matching values into empty strings.
     * origoEndpointInfo is dereferenced in entries() without a check.
     */
    public UnlockStatisticsEvent2(UnlockEventType unlockMelEventType, Reader device, ArrayList connections, OrigoEndpointInfo origoEndpointInfo, AuthenticationInfo authInfoResult, boolean isMs2) {
        super(StatisticsMelEvent.EventType.UNLOCK, entries(unlockMelEventType, device, connections, origoEndpointInfo, authInfoResult, isMs2));
    }

    /**
     * Fills a fixed 13-slot array in a set order. Each step makes a fresh holder, lets a decoder
     * write the key into slot 0, interns it and pairs it with a value. The arithmetic on platform
     * calls only yields integer arguments. For example, ViewConfiguration.getJumpTapTimeout() >>
     * 16 is 0 for any timeout under 65536 ms.
     */
    private static Map.Entry[] entries(UnlockEventType unlockMelEventType, Reader device, ArrayList connections, OrigoEndpointInfo origoEndpointInfo, AuthenticationInfo authInfoResult, boolean isMs2) {
        Map.Entry[] mapEntryArr = new Map.Entry[13];

        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
        Object[] key = new Object[1];
        // The count is 5 minus the signum of elapsedRealtimeNanos, which gives 4 for any positive
        // uptime. With the blank key table the key becomes the token i4.2, where 2 is the length
        // of the encoded array.
        decodeIntKeyed(new int[]{744825365, -270937845}, 5 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1), key);
        // The event type is stored by its enum name, so renaming a constant changes the reported
        // value.
        mapEntryArr[0] = new AbstractMap.SimpleEntry<>(((String) key[0]).intern(), unlockMelEventType.name());

        key = new Object[1];
        // getPackedPositionType(0L) returns the group type 0 and Color.red(0) is 0, so offset is
        // 258 and rotation is 1. With a zero shifted timeout the length is 6, giving the key
        // c6.258.1.
        decodeCharString(true, (ViewConfiguration.getJumpTapTimeout() >> 16) + 6, "", 258 - ExpandableListView.getPackedPositionType(0L), Color.red(0) + 1, key);
        // With no reader the value is an empty string rather than null, as for each device-based
        // entry below.
        mapEntryArr[1] = new AbstractMap.SimpleEntry<>(((String) key[0]).intern(), device != null ? String.valueOf(device.rssi()) : "");

        key = new Object[1];
        decodeCharString(true, TextUtils.indexOf("", '0', 0, 0) + 8, "", 239 - View.getDefaultSize(0, 0), (android.os.Process.getThreadPriority(0) + 20 >> 6) + 2, key);
        mapEntryArr[2] = new AbstractMap.SimpleEntry<>(((String) key[0]).intern(), device != null ? KeyMetadataParser.toHexString(device.getOptionalScanResponseData()) : "");

        long uptimeMillis = SystemClock.uptimeMillis();
        key = new Object[1];
        decodeCharString(false, 7 - TextUtils.getTrimmedLength(""), "", (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 246, View.getDefaultSize(0, 0) + 4, key);
        // The address is stored only as a DigestUtil.digestHex result. A null device and a null
        // address both give an empty string.
        mapEntryArr[3] = new AbstractMap.SimpleEntry<>(((String) key[0]).intern(), device != null && device.address() != null ? DigestUtil.digestHex(device.address()) : "");

        key = new Object[1];
        decodeIntKeyed(new int[]{}, View.MeasureSpec.makeMeasureSpec(0, 0) + 9, key);
        // The connections list is stored as the object itself, not as a string, and whatever it
        // holds, null included, goes in unchanged.
        mapEntryArr[4] = new AbstractMap.SimpleEntry<>(((String) key[0]).intern(), connections);

        key = new Object[1];
        decodeIntKeyed(new int[]{-569960380, -1161290318}, 4 - Color.alpha(0), key);
        // There is no null check here: a null origoEndpointInfo throws NullPointerException out of
        // the constructor.
        mapEntryArr[5] = new AbstractMap.SimpleEntry<>(((String) key[0]).intern(), origoEndpointInfo.getEndpointId());

        float minVolume = AudioTrack.getMinVolume();
        key = new Object[1];
        // AudioTrack.getMinVolume() returns 0.0f, so the sign term is 0 and the count is 8.
        decodeIntKeyed(new int[]{}, (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 8, key);
        mapEntryArr[6] = new AbstractMap.SimpleEntry<>(((String) key[0]).intern(), device != null ? String.valueOf(ScanHistoryReader.getAverageInterval(device)) : "");

        key = new Object[1];
        decodeIntKeyed(new int[]{}, Color.argb(0, 0, 0, 0) + 9, key);
        mapEntryArr[7] = new AbstractMap.SimpleEntry<>(((String) key[0]).intern(), device != null ? String.valueOf(ScanHistoryReader.getMaxInterval(device)) : "");

        key = new Object[1];
        decodeCharString(false, TextUtils.getOffsetBefore("", 0) + 9, "", TextUtils.getOffsetAfter("", 0) + 248, TextUtils.lastIndexOf("", '0', 0, 0) + 8, key);
        mapEntryArr[8] = new AbstractMap.SimpleEntry<>(((String) key[0]).intern(), device != null ? String.valueOf(ScanHistoryReader.scanHistoryStdDev(device)) : "");

        key = new Object[1];
        decodeCharString(true, 6 - (ViewConfiguration.getScrollBarFadeDuration() >> 16), "", Color.argb(0, 0, 0, 0) + 243, View.resolveSize(0, 0) + 4, key);
        mapEntryArr[9] = new AbstractMap.SimpleEntry<>(((String) key[0]).intern(), device != null ? ScanHistoryReader.parseScanResponseName(device) : "");

        key = new Object[1];
        decodeCharString(false, MotionEvent.axisFromString("") + 8, "", TextUtils.lastIndexOf("", '0') + 251, android.os.Process.getGidForName("") + 5, key);
        mapEntryArr[10] = new AbstractMap.SimpleEntry<>(((String) key[0]).intern(), device != null ? device.getName() : "");

        key = new Object[1];
        decodeIntKeyed(new int[]{}, 5 - (ViewConfiguration.getTapTimeout() >> 16), key);
        // Guarded on authInfoResult rather than on device, so this entry is filled even without a
        // reader.
        mapEntryArr[11] = new AbstractMap.SimpleEntry<>(((String) key[0]).intern(), authInfoResult != null ? ScanHistoryReader.lastAuthenticatedOidHex(authInfoResult) : "");

        long uptimeMillis1 = SystemClock.uptimeMillis();
        key = new Object[1];
        decodeCharString(true, 6 - (uptimeMillis1 < 0L ? -1 : uptimeMillis1 == 0L ? 0 : 1), "", TextUtils.indexOf("", "", 0, 0) + 248, TextUtils.lastIndexOf("", '0') + 4, key);
        // Stored as a boxed Boolean, not as a string.
        mapEntryArr[12] = new AbstractMap.SimpleEntry<>(((String) key[0]).intern(), Boolean.valueOf(isMs2));
        return mapEntryArr;
    }

    public static void initTables() {
        decodeKey = new byte[]{};
    }

    /**
     * Builds a string of length chars. Each input char is shifted by offset and passed, with seed,
     * to a reflective helper that returns the final char. The result is then rotated left by
     * rotation when that is positive, and reversed when reverse is set. input must hold at least
     * length chars, since indices 0 to length - 1 are read.
     */
    public static void decodeCharString(boolean reverse, int length, String input, int offset, int rotation, Object[] output) {
        if (input.isEmpty()) { output[0] = "c" + length + "." + offset + "." + rotation; return; } // blank table: a token made from the arguments, nothing decoded
        try {
            char[] inputChars = (char[]) input.toCharArray();
            // obj.disabled serves as the loop index, and obj.level holds the raw input char.
            LevelState obj = new LevelState();
            char[] outputChars = new char[length];
            obj.disabled = 0;
            while (true) {
                // Only the reflective call at the bottom of the loop changes obj.disabled in the
                // code shown, so the loop ends only if that helper advances it.
                int index = obj.disabled;
                if (index < length) {
                    // The sum is computed in int and narrowed to char, so values above 65535 wrap.
                    // For example, input 'A' (65) with offset 258 gives 323.
                    char shifted = outputChars[index] = (char) (offset + (obj.level = inputChars[index]));
                    int key = seed;
                    HashMap cache;
                    char charValue;
                    try {
                        Object[] args = new Object[2];
                        args[1] = key;
                        args[0] = (int) shifted;
                        cache = ResourceLoader.methodCache;
                        // The Method is resolved on first use and cached under a fixed Integer
                        // key, so later calls skip loadClass and getMethod.
                        Object method = cache.get(740402885);
                        if (method == null) {
                            float minVolume = AudioTrack.getMinVolume();
                            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                            Class target = (Class) ResourceLoader.loadClass(minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1,
                                    (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 18,
                                    (char) (14076 - KeyEvent.getDeadChar(0, 0)));
                            Class[] parameterTypes = new Class[2];
                            parameterTypes[1] = parameterTypes[0] = int.class;
                            method = target.getMethod("", parameterTypes);
                            cache.put(740402885, method);
                        }
                        // The helper's result is cast to a boxed Character, so any other return
                        // type fails here with ClassCastException.
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        // Method.invoke wraps the helper's own exception in
                        // InvocationTargetException. Rethrowing the cause surfaces the original
                        // exception, and a throwable with no cause is rethrown as is.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // Replaces the shifted char stored earlier in this pass with the helper's
                    // result.
                    outputChars[index] = charValue;
                    try {
                        Object[] args = new Object[2];
                        args[1] = obj;
                        args[0] = obj;
                        // This cache key is shared with the reversal loop below, so whichever loop
                        // runs first resolves the Method for both.
                        Object method = cache.get(1847850377);
                        if (method == null) {
                            Class target = (Class) ResourceLoader.loadClass(479 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                    TextUtils.lastIndexOf("", '0', 0) + 28, (char) (43167 - TextUtils.indexOf("", '0')));
                            byte zero = (byte) 0;
                            byte three = (byte) (zero + 3);
                            Object[] name = new Object[1];
                            // With lengthSeed 0, decodeByteString returns a one-character name.
                            decodeByteString(three, zero, (byte) (three - 3), name);
                            method = target.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(1847850377, method);
                        }
                        ((Method) method).invoke(null, args);
                        // Jumps back to the head of the outer while, which re-reads obj.disabled
                        // as the next index.
                        continue;
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                // True only when rotation is positive; the 78/66 comparison is just that test.
                if ((rotation > 0 ? 78 : 66) != 66) {
                    int counter = decodeSlot + 77;
                    // Keeps decodeCursor within 0..127.
                    decodeCursor = counter % 128;
                    int parity = counter % 2;
                    obj.phase = rotation;
                    char[] copy = new char[length];
                    System.arraycopy(outputChars, 0, copy, 0, length);
                    int phase = obj.phase;
                    // This is a left rotation by phase: copy[0..phase) goes to the end and
                    // copy[phase..length) to the front. For example, length 5 with rotation 2
                    // turns abcde into cdeab. A rotation above length gives a negative copy
                    // length, and arraycopy throws.
                    System.arraycopy(copy, 0, outputChars, length - phase, phase);
                    int phase2 = obj.phase;
                    System.arraycopy(copy, phase2, outputChars, 0, length - phase2);
                }
                // Reversal runs after rotation, so abcde rotated by 2 to cdeab ends as baedc.
                if (reverse) {
                    char[] reversed = new char[length];
                    obj.disabled = 0;
                    while (true) {
                        int position = obj.disabled;
                        if (position < length) {
                            // Mirrors index position to length - position - 1; for length 5, index
                            // 0 takes the char from index 4.
                            reversed[position] = outputChars[length - position - 1];
                            try {
                                Object[] args = new Object[2];
                                args[1] = obj;
                                args[0] = obj;
                                HashMap cache = ResourceLoader.methodCache;
                                Object method = cache.get(1847850377);
                                if (method == null) {
                                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                    Class target = (Class) ResourceLoader.loadClass((packedPositionForChild < 0L ? -1
                                            : packedPositionForChild == 0L ? 0 : 1) + 480,
                                            28
                                            - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1),
                                            (char) (43168 - ExpandableListView.getPackedPositionType(0L)));
                                    byte zero = (byte) 0;
                                    byte three = (byte) (zero + 3);
                                    Object[] name = new Object[1];
                                    decodeByteString(three, zero, (byte) (three - 3), name);
                                    method = target.getMethod((String) name[0], Object.class, Object.class);
                                    cache.put(1847850377, method);
                                }
                                ((Method) method).invoke(null, args);
                                // Returns to the inner loop head, which depends on the helper
                                // advancing obj.disabled.
                                continue;
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                        }
                        int counter = decodeSlot + 75;
                        decodeCursor = counter % 128;
                        int parity = counter % 2;
                        // The reversed array replaces outputChars before the string is built.
                        outputChars = reversed;
                        break;
                    }
                }
                // Reached after the character loop in every path, with or without rotation or
                // reversal, and stores a new String of exactly length chars.
                output[0] = new String(outputChars);
                return;
            }
        } catch (Throwable throwable) {
            // Any Throwable, checked ones included, leaves through rethrow unwrapped; the throw
            // keyword only satisfies the compiler.
            throw rethrow(throwable);
        }
    }

    // Decodes pairs of 32-bit words through a 16-round Feistel network keyed by keyTable.
    public static void decodeIntKeyed(int[] encoded, int count, Object[] output) {
        if (keyTable.length == 0) { output[0] = "i" + count + "." + encoded.length; return; } // blank key table: a token made from the arguments, nothing decoded
        try {
            // state.right indexes encoded, while state.left and state.rounds hold the left and
            // right halves of the current block.
            SboxState state = new SboxState();
            char[] block = new char[4];
            // Each 32-bit word yields two chars, so count must not exceed encoded.length * 2.
            char[] decoded = new char[encoded.length * 2];
            int[] table = keyTable;
            // Integer key under which the int-to-int helper is cached; both passes over the key
            // table share it.
            Integer transformKey = -1377888255;
            if (table != null) {
                int length = table.length;
                int[] transformed = new int[length];
                for (int i = 0; i < length; i++) {
                    int counter = decodeSlot + 125;
                    decodeCursor = counter % 128;
                    int parity = counter % 2;
                    int answer = table[i];
                    int value;
                    try {
                        Object[] args = {answer};
                        HashMap cache = ResourceLoader.methodCache;
                        Object method = cache.get(transformKey);
                        if (method == null) {
                            int classIndex = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 892;
                            int classLength = View.MeasureSpec.getMode(0) + 19;
                            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                            Class target = (Class) ResourceLoader.loadClass(classIndex, classLength,
                                    (char) (26244
                                    - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)));
                            byte zero = (byte) 0;
                            byte one = (byte) (zero + 1);
                            Object[] name = new Object[1];
                            decodeByteString(one, zero, (byte) (one - 1), name);
                            method = target.getMethod((String) name[0], int.class);
                            cache.put(transformKey, method);
                        }
                        value = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    transformed[i] = value;
                }
                table = transformed;
            }
            int length = table.length;
            // The size of roundKeys comes from table, and its contents come from the second pass
            // over keyTable below.
            int[] roundKeys = new int[length];
            int[] source = keyTable;
            // Taken whenever keyTable is non-null; the 39/35 comparison only tests that.
            if ((source != null ? 39 : 35) != 35) {
                int counter = decodeCursor + 117;
                decodeSlot = counter % 128;
                int[] copy;
                int start;
                int sourceLength;
                // The parity of decodeCursor + 117 picks the first index. On an even sum, copy[0]
                // stays 0 and only indices from 1 upward are transformed. For example,
                // decodeCursor 1 gives 118, so start is 1.
                if (counter % 2 == 0) {
                    sourceLength = source.length;
                    copy = new int[sourceLength];
                    start = 1;
                } else {
                    sourceLength = source.length;
                    copy = new int[sourceLength];
                    start = 0;
                }
                for (; (start < sourceLength ? 0 : 1) != 1; start++) {
                    int answer = source[start];
                    int value;
                    try {
                        Object[] args = {answer};
                        HashMap cache = ResourceLoader.methodCache;
                        Object method = cache.get(transformKey);
                        if (method == null) {
                            Class target = (Class) ResourceLoader.loadClass(TextUtils.getOffsetBefore("", 0) + 892,
                                    19 - (ViewConfiguration.getWindowTouchSlop() >> 8),
                                    (char) (26242 - TextUtils.indexOf("", '0')));
                            byte zero = (byte) 0;
                            byte one = (byte) (zero + 1);
                            Object[] name = new Object[1];
                            decodeByteString(one, zero, (byte) (one - 1), name);
                            method = target.getMethod((String) name[0], int.class);
                            cache.put(transformKey, method);
                        }
                        value = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    copy[start] = value;
                }
                int counter2 = decodeSlot + 105;
                decodeCursor = counter2 % 128;
                int parity = counter2 % 2;
                source = copy;
            }
            // Copies table.length words; both passes run over keyTable, so the lengths match.
            System.arraycopy(source, 0, roundKeys, 0, length);
            state.right = 0;
            while (true) {
                int position = state.right;
                // Runs while the pair's first index is in range. encoded must have even length,
                // because the second word is read at position + 1.
                if ((position < encoded.length ? 1 : 0) != 0) {
                    int first = encoded[position];
                    // Splitting a word into high and low 16-bit chars and recombining them with
                    // (c0 << 16) + c1 restores the int. For example, 0x12345678 becomes 0x1234 and
                    // 0x5678.
                    char c0 = block[0] = (char) (first >> 16);
                    char c1 = block[1] = (char) first;
                    position++;
                    int second = encoded[position];
                    char c2 = block[2] = (char) (second >> 16);
                    char c3 = block[3] = (char) second;
                    state.left = (c0 << 16) + c1;
                    state.rounds = (c2 << 16) + c3;
                    // The same reverseWords call is made again after the block is written, so each
                    // block is bracketed by a pair of calls on roundKeys.
                    SboxState.reverseWords(roundKeys);
                    // In each of the sixteen rounds, left is XORed with roundKeys[round] and mixed
                    // by sboxRound, and the helper returns a new word. The old right half then
                    // becomes left, and the new word becomes right.
                    for (int round = 0; round < 16; round++) {
                        int counter = decodeSlot + 87;
                        decodeCursor = counter % 128;
                        int parity = counter % 2;
                        int mixed = SboxState.sboxRound(state.left ^= roundKeys[round]);
                        int value;
                        try {
                            Object[] args = new Object[4];
                            args[3] = state;
                            args[2] = state;
                            args[1] = mixed;
                            args[0] = state;
                            HashMap cache = ResourceLoader.methodCache;
                            Object method = cache.get(-2061445437);
                            if (method == null) {
                                Class target = (Class) ResourceLoader.loadClass(211 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                        25 - TextUtils.getOffsetBefore("", 0),
                                        (char) (View.resolveSizeAndState(0, 0, 0) + 39764));
                                byte zero = (byte) 0;
                                byte same = (byte) zero;
                                Object[] name = new Object[1];
                                decodeByteString(same, zero, (byte) same, name);
                                method = target.getMethod((String) name[0], Object.class, int.class, Object.class, Object.class);
                                cache.put(-2061445437, method);
                            }
                            // The helper receives state three times plus the mixed word, and
                            // returns the new right half as a boxed Integer.
                            value = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        state.left = state.rounds;
                        state.rounds = value;
                    }
                    // After the rounds the halves are swapped back and combined with the last two
                    // keys. The new right is left ^ roundKeys[16], and the new left is the old
                    // right ^ roundKeys[17].
                    int left = state.left;
                    int rightWord = state.rounds;
                    int swappedRight = left ^ roundKeys[16];
                    state.rounds = swappedRight;
                    int swappedLeft = rightWord ^ roundKeys[17];
                    state.left = swappedLeft;
                    // The unsigned shift takes the high half, and the char cast keeps only 16 bits
                    // either way.
                    block[0] = (char) (swappedLeft >>> 16);
                    block[1] = (char) swappedLeft;
                    block[2] = (char) (swappedRight >>> 16);
                    block[3] = (char) swappedRight;
                    SboxState.reverseWords(roundKeys);
                    // state.right is the index of the pair's first word, and each word fills two
                    // chars. So the pair starting at word 2 writes decoded[4..7].
                    int offset = state.right * 2;
                    decoded[offset] = block[0];
                    decoded[offset + 1] = block[1];
                    decoded[offset + 2] = block[2];
                    decoded[offset + 3] = block[3];
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        HashMap cache = ResourceLoader.methodCache;
                        Object method = cache.get(1576711864);
                        if (method == null) {
                            Class target = (Class) ResourceLoader.loadClass(751 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                    (ViewConfiguration.getEdgeSlop() >> 16) + 19,
                                    (char) (TextUtils.indexOf("", "", 0, 0) + 47902));
                            // The length of decodeKey serves as the start byte and, minus 4, as
                            // the index seed. With the empty array from initTables, the start is 0
                            // and the name is one character long.
                            byte keyLength = (byte) decodeKey.length;
                            Object[] name = new Object[1];
                            decodeByteString(keyLength, (byte) 0, (byte) (keyLength - 4), name);
                            method = target.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(1576711864, method);
                        }
                        ((Method) method).invoke(null, args);
                        // Returns to the loop head to read state.right again. Nothing else in the
                        // code shown advances it, so the loop ends only if this helper does.
                        continue;
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                // Keeps only the first count chars; two words decode to 4 chars, and count 3 keeps
                // 3. A count above encoded.length * 2 throws IndexOutOfBoundsException.
                output[0] = new String(decoded, 0, count);
                return;
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Builds a string of 1 - 2 * lengthSeed bytes. The first byte is start + 117, and each later
     * byte subtracts the next decodeKey entry, read from index 4 - 2 * indexSeed upward.
     */
    public static void decodeByteString(byte start, int lengthSeed, int indexSeed, Object[] output) {
        int keyIndex = 3 - indexSeed * 2;
        int current = start + 117;
        // lengthSeed 0 gives length 1. A positive lengthSeed makes the length negative, and the
        // array allocation throws NegativeArraySizeException.
        int length = 1 - lengthSeed * 2;
        byte[] key = decodeKey;
        byte[] bytes = new byte[length];
        int position;
        // With a null decodeKey, the start value drops by length. Lengths above 1 still read key
        // in the loop, so they need a table.
        if (key == null) {
            current += -length;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            keyIndex++;
            int next = position + 1;
            // The byte is stored before the length check, so a one-byte result never touches
            // decodeKey.
            bytes[position] = (byte) current;
            if (next == length) {
                // The String(byte[], int) constructor with high byte 0 maps each byte to the char
                // with the same unsigned value.
                output[0] = new String(bytes, 0);
                return;
            }
            // The subtraction happens in int and is narrowed on the next store, so byte values
            // wrap modulo 256.
            current += -key[keyIndex];
            position = next;
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged.
        // The RuntimeException return type lets callers write throw rethrow(t), which satisfies
        // the compiler's flow checks.
        throw (T) thrown;
    }

}
