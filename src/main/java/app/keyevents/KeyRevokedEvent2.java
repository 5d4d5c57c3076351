/*
 * Builds a key-revoked analytics event whose property map holds one entry: a name decoded when the
 * object is built, mapped to -1. The constructor picks between two decodeString calls, each with
 * its own shift and length, by the parity of a counter. decodeString first converts the alphabet
 * and the char key through one reflected helper. It then walks the source two chars at a time,
 * turning each pair into alphabet positions with a Frame and two more reflected helpers. Last, it
 * XORs every output char with a constant. decodeName rebuilds helper names from the byte table,
 * and resolved methods are cached in ResourceLoader.methodCache.
 */
package app.keyevents;

import android.media.AudioTrack;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;

import analytics2.MelEvent;
import app.reflect.ResourceLoader;
import com.d.cipher.Frame;
import com.selbevia.origo.statistics.StatisticsMelEvent;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class KeyRevokedEvent2 extends MelEvent {
    /**
     * Set by getKey and converted by the int-to-char helper into keyChar, which decodeString uses
     * as the alphabet row width and as the modulus for column wraparound.
     */
    public static char cipherKey;
    public static byte[] table = null;
    /**
     * decodeString converts a copy of these letters on each call and never writes back into this
     * array.
     */
    public static char[] alphabet;
    /**
     * Set to 3 by getTable; every decodeName call derives its offset as tableValue - 4, which is
     * -1.
     */
    public static int tableValue;
    /**
     * Stepped by fixed amounts and reduced modulo 128, so each stays in 0..127.
     */
    public static int loopCounter;
    public static int loopState;
    public static int branchCounter;
    public static int branchState;
    /**
     * Immutable single-entry map from the decoded, interned name to -1.
     */
    public final Map<String, Number> eventProperties;

    static {
        tableValue = 0;
        getTable();
        loopCounter = 0;
        KeyRevokedEvent2.loopState = 1;
        branchCounter = 0;
        branchState = 1;
        getKey();
        CdmaCellLocation.convertQuartSecToDecDegrees(0);
        TextUtils.indexOf("", "");
        // branchCounter is still 0 here, so branchState becomes 49; the constructor reads that
        // value to choose its decode call.
        int i = branchCounter + 49;
        branchState = i % 128;
        if ((i % 2 != 0 ? 1 : 0) != 1) {
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    public KeyRevokedEvent2() {
        super(StatisticsMelEvent.EventType.KEY_REVOKED);
        // With branchState at 49, i is 144, which is even, so the else branch runs and
        // branchCounter becomes 16.
        int i = branchState + 95;
        KeyRevokedEvent2.branchCounter = i % 128;
        Object name;
        if ((i % 2 != 0 ? 12 : 70) != 70) {
            // The cast keeps only the low eight bits of the product, so the shift wraps into the
            // byte range.
            byte shift = (byte) (android.os.Process.myPid() * 31 + 89);
            int length = 52 >> TextUtils.indexOf("", "", 1, 0);
            Object[] result = new Object[1];
            decodeString(shift, length, result);
            name = result[0];
        } else {
            // For any pid below 2^22 the shifted term is 0, so the shift is 109.
            byte shift = (byte) ((android.os.Process.myPid() >> 22) + 109);
            int length = 9 - TextUtils.indexOf("", "", 0, 0);
            Object[] result = new Object[1];
            decodeString(shift, length, result);
            name = result[0];
        }
        eventProperties = Collections.singletonMap(((String) name).intern(), -1);
    }

    // Decodes an obfuscated string of the given length into result[0]
    public static void decodeString(byte shift, int length, Object[] result) {
        try {
            int i1 = KeyRevokedEvent2.loopState + 113;
            KeyRevokedEvent2.loopCounter = i1 % 128;
            if ((i1 % 2 != 0 ? 32 : 66) != 32) {
                char[] source = "".toCharArray();
                int i2 = KeyRevokedEvent2.loopState + 47;
                KeyRevokedEvent2.loopCounter = i2 % 128;
                int i4 = i2 % 2;
                Frame frame = new Frame();
                char[] letters = KeyRevokedEvent2.alphabet;
                int i5 = 0;
                // A null alphabet is used as is; otherwise each letter goes through the cached
                // helper into a fresh array that replaces letters only inside this call.
                if (letters != null) {
                    int i6 = KeyRevokedEvent2.loopCounter + 35;
                    KeyRevokedEvent2.loopState = i6 % 128;
                    int i7 = i6 % 2;
                    int count = letters.length;
                    char[] decodedLetters = new char[count];
                    for (; i5 < count; i5++) {
                        char letter = letters[i5];
                        char decoded;
                        try {
                            Object[] args = {(int) letter};
                            HashMap cache = ResourceLoader.methodCache;
                            // The same cache key is used again when the key char is converted, so
                            // whichever lookup runs first resolves the method and the other reuses
                            // it.
                            Object method = cache.get(888871159);
                            if (method == null) {
                                Class targetClass = (Class) ResourceLoader.loadClass(1085 - TextUtils.indexOf("", '0'),
                                        19 - TextUtils.lastIndexOf("", '0'),
                                        (char) (android.os.Process.getGidForName("") + 1));
                                // With tableValue 3, b1 is -1 and b2 is 1, so decodeName gets
                                // start 1, count 0 and offset -1.
                                byte b1 = (byte) (tableValue - 4);
                                byte b2 = (byte) -b1;
                                Object[] nameHolder = new Object[1];
                                decodeName(b2, (byte) (b2 - 1), b1, nameHolder);
                                method = targetClass.getMethod((String) nameHolder[0], int.class);
                                cache.put(888871159, method);
                            }
                            decoded = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        decodedLetters[i5] = decoded;
                    }
                    int i8 = KeyRevokedEvent2.loopState + 55;
                    KeyRevokedEvent2.loopCounter = i8 % 128;
                    int i9 = i8 % 2;
                    letters = decodedLetters;
                }
                // keyChar comes from the same helper as the letters; all later index arithmetic
                // multiplies or wraps by it.
                char key = KeyRevokedEvent2.cipherKey;
                char keyChar;
                try {
                    Object[] args = {(int) key};
                    HashMap cache = ResourceLoader.methodCache;
                    Object method = cache.get(888871159);
                    if (method == null) {
                        Class targetClass = (Class) ResourceLoader.loadClass(View.combineMeasuredStates(0, 0) + 1086,
                                20 - TextUtils.indexOf("", ""), (char) View.resolveSizeAndState(0, 0, 0));
                        byte b1 = (byte) (tableValue - 4);
                        byte b2 = (byte) -b1;
                        Object[] nameHolder = new Object[1];
                        decodeName(b2, (byte) (b2 - 1), b1, nameHolder);
                        method = targetClass.getMethod((String) nameHolder[0], int.class);
                        cache.put(888871159, method);
                    }
                    keyChar = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                char[] output = new char[length];
                int end;
                // An odd length peels off the last char with a plain shift, leaving an even span
                // for the pair loop; e.g. length 9 decodes index 8 here and pairs 0..7.
                if ((length % 2 != 0 ? 69 : 48) != 48) {
                    end = length - 1;
                    output[end] = (char) (source[end] - shift);
                } else {
                    end = length;
                }
                // The pair loop needs at least two chars; its cursor lives in frame.height and
                // advances by 2 after each pair.
                if (end > 1) {
                    int i7 = KeyRevokedEvent2.loopState + 27;
                    KeyRevokedEvent2.loopCounter = i7 % 128;
                    if (i7 % 2 != 0) {
                        frame.height = 1;
                    } else {
                        frame.height = 0;
                    }
                    // Processes the source in pairs of characters
                    while (true) {
                        int pos = frame.height;
                        if ((pos < end ? 0 : 1) == 1) {
                            break;
                        }
                        char first = source[pos];
                        // The pair is stored on the frame so the reflected helpers can read it
                        // from there.
                        frame.mark = first;
                        int next = pos + 1;
                        char second = source[next];
                        frame.fill = second;
                        // Two identical chars are only shifted back by shift; pairs of different
                        // chars go through the alphabet grid below.
                        if ((first == second ? 16 : 22) != 22) {
                            output[pos] = (char) (first - shift);
                            output[next] = (char) (second - shift);
                        } else {
                            HashMap cache;
                            int intValue;
                            try {
                                // The 13 arguments follow the parameter types listed below: frame
                                // in the Object slots and keyChar in slots 2, 5, 8 and 11.
                                Object[] args = new Object[13];
                                args[12] = frame;
                                args[11] = (int) keyChar;
                                args[10] = frame;
                                args[9] = frame;
                                args[8] = (int) keyChar;
                                args[7] = frame;
                                args[6] = frame;
                                args[5] = (int) keyChar;
                                args[4] = frame;
                                args[3] = frame;
                                args[2] = (int) keyChar;
                                args[1] = frame;
                                args[0] = frame;
                                cache = ResourceLoader.methodCache;
                                Object method = cache.get(-64870448);
                                if (method == null) {
                                    int i9 = (ViewConfiguration.getWindowTouchSlop() >> 8) + 1006;
                                    float scrollFriction = ViewConfiguration.getScrollFriction();
                                    Class targetClass = (Class) ResourceLoader.loadClass(i9,
                                            (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 19,
                                            (char) TextUtils.getOffsetBefore("", 0));
                                    byte b2 = (byte) (tableValue - 4);
                                    byte b3 = (byte) (b2 + 3);
                                    Object[] nameHolder = new Object[1];
                                    decodeName(b3, (byte) (b3 - 2), b2, nameHolder);
                                    String name = (String) nameHolder[0];
                                    Class[] parameterTypes = new Class[13];
                                    parameterTypes[0] = Object.class;
                                    parameterTypes[1] = Object.class;
                                    Class<Integer> intType = int.class;
                                    parameterTypes[2] = intType;
                                    parameterTypes[3] = Object.class;
                                    parameterTypes[4] = Object.class;
                                    parameterTypes[5] = intType;
                                    parameterTypes[6] = Object.class;
                                    parameterTypes[7] = Object.class;
                                    parameterTypes[8] = intType;
                                    parameterTypes[9] = Object.class;
                                    parameterTypes[10] = Object.class;
                                    parameterTypes[11] = intType;
                                    parameterTypes[12] = Object.class;
                                    method = targetClass.getMethod(name, parameterTypes);
                                    cache.put(-64870448, method);
                                }
                                intValue = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            // offset is read after the helper call, so any value the helper left
                            // in frame.offset is the one compared.
                            int offset = frame.offset;
                            // A match takes both letters from helper results: the first index
                            // comes from the second helper, and the second from row stride, column
                            // offset, in a grid of keyChar columns; e.g. with width 5, row 2
                            // column 3 is index 13.
                            if (intValue == offset) {
                                int intValue1;
                                try {
                                    // The 11 arguments are laid out to match the parameter types
                                    // listed below.
                                    Object[] args = new Object[11];
                                    args[10] = frame;
                                    args[9] = (int) keyChar;
                                    args[8] = frame;
                                    args[7] = (int) keyChar;
                                    args[6] = (int) keyChar;
                                    args[5] = frame;
                                    args[4] = frame;
                                    args[3] = (int) keyChar;
                                    args[2] = (int) keyChar;
                                    args[1] = frame;
                                    args[0] = frame;
                                    Object method = cache.get(-330103791);
                                    if (method == null) {
                                        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                        int i9 = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1)
                                                + 732;
                                        int i10 = 19 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
                                        float maxVolume = AudioTrack.getMaxVolume();
                                        Class targetClass = (Class) ResourceLoader.loadClass(i9, i10,
                                                (char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) - 1));
                                        byte b2 = (byte) (tableValue - 4);
                                        byte b3 = (byte) (b2 + 1);
                                        Object[] nameHolder = new Object[1];
                                        // The start and count arguments are both b3, which is 0
                                        // when tableValue is 3.
                                        decodeName(b3, (byte) b3, b2, nameHolder);
                                        String name = (String) nameHolder[0];
                                        Class[] parameterTypes = new Class[11];
                                        parameterTypes[0] = Object.class;
                                        parameterTypes[1] = Object.class;
                                        Class<Integer> intType = int.class;
                                        parameterTypes[2] = intType;
                                        parameterTypes[3] = intType;
                                        parameterTypes[4] = Object.class;
                                        parameterTypes[5] = Object.class;
                                        parameterTypes[6] = intType;
                                        parameterTypes[7] = intType;
                                        parameterTypes[8] = Object.class;
                                        parameterTypes[9] = intType;
                                        parameterTypes[10] = Object.class;
                                        method = targetClass.getMethod(name, parameterTypes);
                                        cache.put(-330103791, method);
                                    }
                                    intValue1 = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    Throwable cause = e.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw e;
                                }
                                int i9 = frame.stride * keyChar + frame.offset;
                                int b2 = frame.height;
                                output[b2] = letters[intValue1];
                                output[b2 + 1] = letters[i9];
                            } else {
                                int width = frame.width;
                                int stride = frame.stride;
                                // When width equals stride, each column steps one to the left with
                                // wraparound; adding keyChar before subtracting 1 keeps the value
                                // non-negative, e.g. with width 5 column 0 becomes 4.
                                if (width == stride) {
                                    int i9 = frame.limit = (frame.limit + keyChar - 1) % keyChar;
                                    int i10 = frame.offset = (offset + keyChar - 1) % keyChar;
                                    int b2 = frame.height;
                                    output[b2] = letters[width * keyChar + i9];
                                    output[b2 + 1] = letters[stride * keyChar + i10];
                                } else {
                                    int i9 = stride * keyChar + frame.limit;
                                    int b2 = frame.height;
                                    output[b2] = letters[width * keyChar + offset];
                                    output[b2 + 1] = letters[i9];
                                }
                            }
                        }
                        frame.height += 2;
                    }
                }
                // Applied to every position, including the trailing char from the odd-length step.
                for (int i7 = 0; i7 < length; i7++) {
                    output[i7] ^= 0x359a;
                }
                result[0] = new String(output);
                return;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable undeclared) {
            // Rethrows checked reflection failures without a throws clause on decodeString.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Called once from the static initializer; assigns both alphabet and the char key.
     */
    public static void getKey() {
        alphabet = new char[]{};
        cipherKey = '\u2aa8';
    }

    // Decodes a string from the byte table into result[0]
    public static void decodeName(byte start, byte count, short offset, Object[] result) {
        // Produces count*2+1 bytes: the first is 71 - start, and each later byte adds the next
        // table entry, reading from index offset+5 upward; e.g. offset -1 starts reading at index
        // 4. With a null table the first byte gains count*2 instead.
        int i = 71 - start;
        byte[] table = KeyRevokedEvent2.table;
        int i1 = count * 2 + 1;
        int i2 = offset + 4;
        byte[] bytes = new byte[i1];
        int i4 = -1;
        int i5 = i1 - 1;
        if (table == null) {
            i += i5;
            i4 = -1;
        }
        while (true) {
            i4++;
            bytes[i4] = (byte) i;
            i2++;
            if (i4 == i5) {
                result[0] = new String(bytes, 0);
                return;
            }
            i = table[i2] + i;
        }
    }

    public static void getTable() {
        table = new byte[]{};
        tableValue = 3;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
