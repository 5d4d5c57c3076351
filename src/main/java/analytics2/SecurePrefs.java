/*
 * Wraps one private SharedPreferences file whose name, like each key, comes from decodeString. It
 * offers these operations: store a digest of a string, add digests to a stored set, read the
 * stored value back, create a random UUID once and reuse it, and read a string from
 * EncryptedPrefs. decodeString runs a 16-round, two-char block cipher whose round function and
 * state step are methods loaded by reflection and cached in ResourceLoader.methodCache. Every
 * public method advances the static seq counters, and their parity picks a branch and whether a
 * method returns or throws.
 */
package analytics2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.d.cipher.RoundState;

import app.foreground.DigestUtil;

import app.reflect.ResourceLoader;

import com.selbevia.origo.api.sds.internal.EncryptedPrefs;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class SecurePrefs {
    /**
     * keyA to keyD feed the cipher rounds in decodeString. Each is XORed with a long constant and
     * cast to char, so only the low 16 bits of the XOR take part.
     */
    public static char keyA;
    /**
     * Read only by decodeMethodName, which skips it when asked for a single byte.
     */
    public static byte[] dataBytes = null;
    public static char keyB;
    public static char keyC;
    public static char keyD;

    /**
     * seqIndex and seqNext are stepped by decodeString; seqCounter and seqTemp are stepped by the
     * other methods.
     */
    public static int seqIndex;
    public static int seqNext;
    public static int seqCounter;
    public static int seqTemp;

    static {
        // The keys are set before any decode can run, since nothing in the initializer decodes.
        initBytes();
        seqIndex = 0;
        seqNext = 1;
        seqCounter = 0;
        seqTemp = 1;
        initKeys();
        SystemClock.elapsedRealtime();
        ViewConfiguration.getJumpTapTimeout();
        KeyEvent.getModifierMetaStateMask();
        // The counters just set make seqTemp 1, so next is 120. That is even, seqCounter becomes
        // 120 and class initialization finishes; an odd sum would throw out of the initializer.
        int next = seqTemp + 119;
        seqCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    public static String readValue(Context context) {
        int start = seqCounter + 71;
        seqTemp = start % 128;
        int startParity = start % 2;
        SharedPreferences prefs = getPrefs(context);
        Object[] out = new Object[1];
        // The parity of seqCounter + 71 chooses between two ways of deriving the key length passed
        // to decodeString.
        if (startParity == 0) {
            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
            decodeString("", (degrees > 1.0 ? 1 : degrees == 1.0 ? 0 : -1) * 75, out);
        } else {
            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
            decodeString("", (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 16, out);
        }
        // Returns null when the key has never been written, for example before saveValue runs.
        String value = prefs.getString(((String) out[0]).intern(), null);
        int next = seqCounter + 39;
        seqTemp = next % 128;
        if (next % 2 != 0) {
            return value;
        }
        throw null;
    }

    public static void addToSet(Context context, String str) {
        // Only the digest is kept, never the plain string.
        String digest = DigestUtil.digestHex(str);
        SharedPreferences prefs = getPrefs(context);
        Object[] out = new Object[1];
        decodeString("", (ViewConfiguration.getScrollDefaultDelay() >> 16) + 16, out);
        Set<String> storedSet = prefs.getStringSet(((String) out[0]).intern(), new HashSet<>());
        // The stored set is copied before adding, because a set returned by getStringSet must not
        // be modified in place. Adding a digest already present leaves the set unchanged.
        HashSet<String> existingSet = new HashSet<>(storedSet);
        existingSet.add(digest);
        // getPrefs runs a second time here, so the counters advance twice in this method.
        SharedPreferences.Editor editor = getPrefs(context).edit();
        Object[] out2 = new Object[1];
        decodeString("", KeyEvent.normalizeMetaState(0) + 16, out2);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.putStringSet(((String) out2[0]).intern(), existingSet).apply();
        int cnt = seqCounter + 61;
        seqTemp = cnt % 128;
        int parity = cnt % 2;
    }

    /**
     * Run from the static initializer before any decode, since every cipher round reads these four
     * values.
     */
    public static void initKeys() {
        keyA = (char) 0xF8AB;
        keyB = (char) 0x6512;
        keyC = (char) 0x631F;
        keyD = (char) 0xD21D;
    }

    public static void saveValue(Context context, String str) {
        int start = seqTemp + 45;
        seqCounter = start % 128;
        int startParity = start % 2;
        SharedPreferences.Editor editor = getPrefs(context).edit();
        Object[] out = new Object[1];
        // Thread priorities run from -20 to 19, so (priority + 20) >> 6 is 0 and the length
        // argument is 16.
        decodeString("", (android.os.Process.getThreadPriority(0) + 20 >> 6) + 16, out);
        // Overwrites any earlier value, so only the digest of the most recent string is kept.
        editor.putString(((String) out[0]).intern(), DigestUtil.digestHex(str)).apply();
        int next = seqTemp + 23;
        seqCounter = next % 128;
        if (next % 2 == 0) {
            return;
        }
        throw null;
    }

    public static String getOrCreateUuid(Context context) {
        int start = seqCounter + 57;
        seqTemp = start % 128;
        boolean even = start % 2 == 0;
        SharedPreferences prefs = getPrefs(context);
        String existing;
        if (!even) {
            Object[] out = new Object[1];
            decodeString("", KeyEvent.getDeadChar(0, 0) + 16, out);
            existing = prefs.getString(((String) out[0]).intern(), null);
            // An existing UUID wins, so after the first call the same value comes back for the
            // life of the preferences file.
            if (existing != null) {
                return existing;
            }
        } else {
            Object[] out = new Object[1];
            decodeString("", 95 >>> KeyEvent.getDeadChar(1, 0), out);
            existing = prefs.getString(((String) out[0]).intern(), null);
            if (existing != null) {
                return existing;
            }
        }
        int next = seqCounter + 123;
        seqTemp = next % 128;
        String newUuid;
        SharedPreferences.Editor editor;
        Object k2;
        if (next % 2 == 0) {
            // Both branches create a fresh random UUID and differ only in how the key length is
            // derived.
            newUuid = UUID.randomUUID().toString();
            editor = prefs.edit();
            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
            Object[] out = new Object[1];
            decodeString("", 36 << (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1), out);
            k2 = out[0];
        } else {
            newUuid = UUID.randomUUID().toString();
            editor = prefs.edit();
            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
            Object[] out = new Object[1];
            decodeString("", (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 16, out);
            k2 = out[0];
        }
        // Written with apply, so a later call in the same process sees this UUID even before the
        // disk write ends.
        editor.putString(((String) k2).intern(), newUuid).apply();
        return newUuid;
    }

    /**
     * Every other accessor here calls this method, so each one advances seqCounter and seqTemp
     * through it.
     */
    public static SharedPreferences getPrefs(Context context) {
        int start = seqTemp + 113;
        seqCounter = start % 128;
        Object[] out = new Object[1];
        if (start % 2 == 0) {
            long timeout = ViewConfiguration.getZoomControlsTimeout();
            decodeString("", 8 - (timeout < 0L ? -1 : timeout == 0L ? 0 : 1), out);
        } else {
            long timeout = ViewConfiguration.getZoomControlsTimeout();
            decodeString("", 118 % (timeout < 1L ? -1 : timeout == 1L ? 0 : 1), out);
        }
        // Mode 0 is Context.MODE_PRIVATE, so the file is visible only to this app.
        SharedPreferences result = context.getSharedPreferences(((String) out[0]).intern(), 0);
        int next = seqCounter + 65;
        seqTemp = next % 128;
        // Example: just after class initialization seqTemp is 1, so start is 114 and the even
        // branch runs. Then next is 114 + 65 = 179, which is odd, so the preferences are returned.
        if (next % 2 != 0) {
            return result;
        }
        throw null;
    }

    public static String readSecret() {
        int start = seqCounter + 73;
        seqTemp = start % 128;
        int startParity = start % 2;
        Object[] out = new Object[1];
        decodeString("", 16 - TextUtils.indexOf("", ""), out);
        // Returns an empty string when EncryptedPrefs has no value under the key.
        String secret = EncryptedPrefs.getString(((String) out[0]).intern(), "");
        int next = seqCounter + 57;
        seqTemp = next % 128;
        if (next % 2 != 0) {
            return secret;
        }
        throw null;
    }

    // Decodes s block by block and stores the first `length` chars in outArray[0].
    public static void decodeString(String s, int length, Object[] outArray) {
        // Every failure, including checked ones raised by reflective calls, leaves through
        // sneakyThrow without being declared or wrapped.
        try {
            int start = seqIndex + 93;
            int wrapped = seqNext = start % 128;
            int startParity = start % 2;
            int next = wrapped + 11;
            seqIndex = next % 128;
            // Example: seqIndex 0 gives start 93, so seqNext is 93, next is 104 (even), seqIndex
            // becomes 104 and decoding proceeds. An odd next instead reaches throw null.
            if (next % 2 == 0) {
                char[] chars = s.toCharArray();
                RoundState state = new RoundState();
                char[] decoded = new char[chars.length];
                state.round = 0;

                char[] block = new char[2];
                // Each pass reads chars at round and round + 1, so the input length must be even.
                // The loop relies on the reflective state step below to move state.round forward.
                while (state.round < chars.length) {
                    int position = state.round;
                    int m3 = seqNext + 3;
                    seqIndex = m3 % 128;
                    int m4 = m3 % 2;
                    block[0] = chars[position];
                    position++;
                    block[1] = chars[position];

                    // updated starts at 58224 and drops by 40503 after each of the 16 rounds,
                    // ending at -589824; this stays well inside int range.
                    int updated = 58224;
                    for (int rounds = 0; rounds < 16; rounds++) {
                        char s1 = block[1];
                        char s0 = block[0];
                        // One round mixes s0 with updated, with s0 shifted left 4 plus a masked
                        // key, and with s0 shifted right 5. The reflected method combines these
                        // with s1 to give the new right half.
                        int mixed1 = (s0 + updated) ^ ((s0 << 4) + (char) (keyC ^ 0x2C78B07C27C0EDFAL));
                        int shifted1 = s0 >>> 5;
                        char roundKey1 = keyD;
                        HashMap cache;
                        char result1;
                        // The round function is resolved reflectively and cached by id.
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) roundKey1;
                            args[2] = shifted1;
                            args[1] = mixed1;
                            args[0] = (int) s1;
                            cache = ResourceLoader.methodCache;
                            // Both half-rounds share this cache key, so the method is looked up
                            // once per process and then reused.
                            Object method = cache.get(759755869);
                            if (method == null) {
                                Class cipherClass = (Class) ResourceLoader.loadClass(873 - (ViewConfiguration.getWindowTouchSlop() >> 8),
                                        View.resolveSize(0, 0) + 19,
                                        (char) (ViewConfiguration.getScrollDefaultDelay() >> 16));
                                byte zero = (byte) 0;
                                byte one = (byte) (zero + 1);
                                Object[] nameOut = new Object[1];
                                decodeMethodName((byte) -one, zero, one, nameOut);
                                String methodName = (String) nameOut[0];
                                Class[] types = new Class[4];
                                Class<Integer> intType = int.class;
                                types[0] = intType;
                                types[1] = intType;
                                types[2] = intType;
                                types[3] = intType;
                                method = cipherClass.getMethod(methodName, types);
                                cache.put(759755869, method);
                            }
                            result1 = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            // Reflection wraps the callee's exception, so the cause is rethrown
                            // when there is one. A failure inside the reflection itself is
                            // rethrown as is.
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        // The new right half must be stored before the left half is mixed, because
                        // the second half-round uses result1.
                        block[1] = result1;

                        char left = block[0];
                        int mixed2 = (result1 + updated) ^ ((result1 << 4) + (char) (keyA ^ 0x2C78B07C27C0EDFAL));
                        int shifted2 = result1 >>> 5;
                        char roundKey2 = keyB;
                        char result2;
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) roundKey2;
                            args[2] = shifted2;
                            args[1] = mixed2;
                            args[0] = (int) left;
                            Object method = cache.get(759755869);
                            if (method == null) {
                                int classIndex = Color.alpha(0) + 873;
                                float minVolume = AudioTrack.getMinVolume();
                                Class cipherClass = (Class) ResourceLoader.loadClass(classIndex,
                                        (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 19,
                                        (char) (ViewConfiguration.getScrollDefaultDelay() >> 16));
                                byte zero = (byte) 0;
                                byte one = (byte) (zero + 1);
                                Object[] nameOut = new Object[1];
                                decodeMethodName((byte) -one, zero, one, nameOut);
                                String methodName = (String) nameOut[0];
                                Class[] types = new Class[4];
                                Class<Integer> intType = int.class;
                                types[0] = intType;
                                types[1] = intType;
                                types[2] = intType;
                                types[3] = intType;
                                method = cipherClass.getMethod(methodName, types);
                                cache.put(759755869, method);
                            }
                            result2 = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        // After both halves are updated, updated is lowered for the next round.
                        block[0] = result2;

                        updated -= 40503;
                    }

                    int done = state.round;
                    // The two decoded chars go back to the positions they were read from, so
                    // output order matches input order.
                    decoded[done] = block[0];
                    decoded[done + 1] = block[1];

                    // Advances the state to the next block.
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        HashMap cache = ResourceLoader.methodCache;
                        // The state step uses its own cache key and a different loaded class from
                        // the round function.
                        Object method = cache.get(-470179232);
                        if (method == null) {
                            Class helperClass = (Class) ResourceLoader.loadClass(1165 - TextUtils.indexOf("", '0'),
                                    17 - android.os.Process.getGidForName(""),
                                    (char) (ViewConfiguration.getDoubleTapTimeout() >> 16));
                            byte zero = (byte) 0;
                            byte same = (byte) zero;
                            Object[] nameOut = new Object[1];
                            decodeMethodName((byte) (same - 1), zero, same, nameOut);
                            method = helperClass.getMethod((String) nameOut[0], Object.class, Object.class);
                            cache.put(-470179232, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }

                    int idx = seqNext + 105;
                    seqIndex = idx % 128;
                    int parity = idx % 2;
                }

                // length must not exceed the decoded length, or the String constructor throws
                // StringIndexOutOfBoundsException.
                String result = new String(decoded, 0, length);
                int mm = seqIndex + 23;
                seqNext = mm % 128;
                int parity2 = mm % 2;
                outArray[0] = result;
                return;
            }
            s.toCharArray();
            throw null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Builds a string from the running sum of dataBytes and stores it in out[0].
    public static void decodeMethodName(int offset, short count, short seed, Object[] out) {
        // The first byte is 122 - seed * 55, and the output holds count * 2 + 1 bytes.
        int value = 122 - seed * 55;
        int index = offset + 4;
        byte[] data = dataBytes;
        int size = count * 2 + 1;
        byte[] bytes = new byte[size];
        int pos = -1;
        int last = size - 1;
        // With no data table, the first byte becomes index + last instead.
        if (data == null) {
            int tail = last;
            value = index + tail;
        }
        while (true) {
            index++;
            pos++;
            bytes[pos] = (byte) value;
            // With count 0, size is 1 and last is 0, so the method returns after one byte without
            // reading data. Every call in this class passes count 0.
            if (pos == last) {
                // This constructor uses 0 as the high byte, so each char equals the byte value
                // masked to 0–255.
                out[0] = new String(bytes, 0);
                return;
            }
            // Each later byte is the running sum of data entries, truncated to a byte when stored.
            value += data[index];
        }
    }

    public static void initBytes() {
        // An empty table means any count above 0 would read past its end at data[index].
        byte[] data = new byte[]{};
        dataBytes = data;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
