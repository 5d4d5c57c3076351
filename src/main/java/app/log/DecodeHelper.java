/*
 * Builds a five-entry SparseArray of strings under keys 0 to 4 when DecoderHolder is first
 * initialized, and the interface constants reach into that holder, so the table is filled as soon
 * as the interface itself is initialized. The anonymous SparseArray subclass sets its static state
 * (nameKey, opaqueCounter, offsetSeed, legacyMode, alphabet, useAlphabet) before its instance
 * initializer calls decode once per entry. decode resolves helper methods through ResourceLoader,
 * names them with buildName, and stores them in ResourceLoader.methodCache under fixed integer
 * ids, so later calls reuse the lookup. Every failure is rethrown unchecked, so an error while
 * building the table surfaces during DecoderHolder's class initialization.
 */
package app.log;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import app.reflect.ResourceLoader;

import com.d.cipher.Header;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public interface DecodeHelper {
    /**
     * ZERO comes from a method call, not a literal, so it is not a compile-time constant, and
     * reading it initializes the interface, which also evaluates initialized.
     */
    int ZERO = initZero();

    static int initZero() {
        return 0;
    }

    boolean initialized = computeInitialized();

    /**
     * Its only effect is to trigger DecoderHolder's static initializer by reading VALUES. The
     * method always returns true, whatever the table holds.
     */
    static boolean computeInitialized() {
        SparseArray<String> table = DecoderHolder.VALUES;
        return true;
    }

    final class DecoderHolder {

        // Table of strings decoded when the class is initialized.
        @NotNull
        public static final SparseArray<String> VALUES;

        static {
            // init is empty, and the results of the four platform calls are discarded. VALUES is
            // assigned only after they run.
            init();
            TextUtils.indexOf("", '0', 0, 0);
            ViewConfiguration.getMaximumDrawingCacheSize();
            ViewConfiguration.getMaximumDrawingCacheSize();
            TextUtils.getOffsetAfter("", 0);
            // Capacity 5 matches the five keys appended below. Appending keys 0 to 4 in rising
            // order lets SparseArray.append add each one at the end instead of searching.
            VALUES = new SparseArray<String>(5) {
                public static byte[] nameKey = null;
                public static int opaqueCounter;
                public static int offsetSeed;
                public static boolean legacyMode;
                public static char[] alphabet;
                public static boolean useAlphabet;

                static {
                    initNameKey();
                    opaqueCounter = 1;
                    offsetSeed = -1833118051;
                    legacyMode = true;
                    alphabet = new char[]{'\ud737', '\ud759', '\ud742', '\ud734', '\ud746'};
                    useAlphabet = true;
                }

                {
                    int i = 126 - TextUtils.lastIndexOf("", '0', 0, 0);
                    Object[] os = new Object[1];
                    decode(i, "\u0081", os);
                    // decode either stores a String in out[0] or throws, so os[0] is never null
                    // when it returns.
                    append(0, ((String) os[0]).intern());
                    int i1 = (ViewConfiguration.getTouchSlop() >> 8) + 127;
                    Object[] os1 = new Object[1];
                    decode(i1, "\u0082", os1);
                    append(1, ((String) os1[0]).intern());
                    int i2 = (ViewConfiguration.getLongPressTimeout() >> 16) + 127;
                    Object[] os2 = new Object[1];
                    decode(i2, "\u0083", os2);
                    append(2, ((String) os2[0]).intern());
                    int i4 = 127 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
                    Object[] os3 = new Object[1];
                    decode(i4, "\u0084", os3);
                    append(3, ((String) os3[0]).intern());
                    int i5 = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 127;
                    Object[] os4 = new Object[1];
                    decode(i5, "\u0085", os4);
                    append(4, ((String) os4[0]).intern());
                }

                // Reads the bytes of encoded in reverse order, indexes each byte plus offset into
                // a character table, subtracts a seed-derived value, and stores the resulting
                // string in out[0].
                public static void decode(int offset, String encoded, Object[] out) {
                    try {
                        // ISO-8859-1 turns each char up to U+00FF into one byte, so bytes.length
                        // equals encoded.length. Java bytes are signed, so chars above U+007F
                        // become negative numbers and rely on offset to land inside the table.
                        byte[] bytes = encoded.getBytes("ISO-8859-1");
                        Header cursor = new Header();
                        char[] table = alphabet;
                        // The 31 and 5 only test whether alphabet is non-null. When it is, each
                        // char is passed through a reflected int-to-Character method into a new
                        // array that replaces table.
                        if ((table != null ? 31 : 5) != 5) {
                            int i1 = opaqueCounter + 15;
                            int i2 = i1 % 128;
                            int length;
                            char[] cs;
                            int index;
                            // With opaqueCounter at 1, i1 is 16, which is even, so the else branch
                            // starts at index 0 and every char is converted. An odd i1 would start
                            // at 1 and leave cs[0] as '\0'.
                            if ((i1 % 2 != 0 ? 0 : 1) != 1) {
                                length = table.length;
                                cs = new char[length];
                                index = 1;
                            } else {
                                length = table.length;
                                cs = new char[length];
                                index = 0;
                            }
                            for (; index < length; index++) {
                                char c = table[index];
                                char charValue;
                                try {
                                    Object[] args = {(int) c};
                                    HashMap cache = ResourceLoader.methodCache;
                                    // The Method is looked up once and cached under this id in the
                                    // shared map. The loadClass arguments come from platform
                                    // calls: for example, the sign of elapsed CPU time plus 85
                                    // gives 84, 85 or 86, and Color.blue(0) plus 18 gives 18.
                                    Object method = cache.get(947494422);
                                    if (method == null) {
                                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                        Class owner = (Class) ResourceLoader.loadClass((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)
                                                + 85, Color.blue(0) + 18,
                                                (char) (-1 - android.os.Process.getGidForName("")));
                                        byte b1 = (byte) 0;
                                        byte b2 = (byte) b1;
                                        Object[] name = new Object[1];
                                        buildName(b1, b2, (byte) (b2 + 1), name);
                                        method = owner.getMethod((String) name[0], int.class);
                                        cache.put(947494422, method);
                                    }
                                    charValue = (Character) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    // Method.invoke wraps anything the target throws in
                                    // InvocationTargetException, so the cause, when present, is
                                    // rethrown to surface the target's own exception.
                                    Throwable cause = e.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw e;
                                }
                                cs[index] = charValue;
                            }
                            table = cs;
                        }
                        // intValue is the reflected method's result for offsetSeed, and it is
                        // subtracted from every table character below.
                        int seed = offsetSeed;
                        int intValue;
                        try {
                            Object[] args = {seed};
                            HashMap cache = ResourceLoader.methodCache;
                            Object method = cache.get(-1596037560);
                            if (method == null) {
                                int i1 = 1025 - ImageFormat.getBitsPerPixel(0);
                                int i2 = TextUtils.indexOf("", "", 0) + 20;
                                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                Class owner = (Class) ResourceLoader.loadClass(i1, i2,
                                        (char) ((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 4204));
                                byte b1 = (byte) 0;
                                byte b2 = (byte) b1;
                                Object[] name = new Object[1];
                                buildName(b1, b2, (byte) b2, name);
                                method = owner.getMethod((String) name[0], int.class);
                                cache.put(-1596037560, method);
                            }
                            intValue = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        if (useAlphabet) {
                            int i1 = opaqueCounter + 59;
                            int i2 = i1 % 128;
                            int i4 = i1 % 2;
                            // cursor.length is set to the byte count, the same length as cs, and
                            // cursor.position walks upward from 0.
                            char[] cs = new char[cursor.length = bytes.length];
                            cursor.position = 0;
                            while (true) {
                                int position = cursor.position;
                                int end = cursor.length;
                                if (position < end) {
                                    end--;
                                    // end is length minus one, so the output reverses the input.
                                    // With three bytes, position 0 reads bytes[2] and position 2
                                    // reads bytes[0]. Each byte plus offset indexes table, and an
                                    // index outside it throws ArrayIndexOutOfBoundsException.
                                    cs[position] = (char) (table[bytes[end - position] + offset] - intValue);
                                    try {
                                        // Nothing else in this loop changes cursor.position. The
                                        // loop ends only because this reflected call, given the
                                        // cursor as both arguments, advances it.
                                        Object[] args = new Object[2];
                                        args[1] = cursor;
                                        args[0] = cursor;
                                        HashMap cache = ResourceLoader.methodCache;
                                        Object method = cache.get(1832922137);
                                        if (method == null) {
                                            Class owner = (Class) ResourceLoader.loadClass(713 - Color.blue(0),
                                                    ExpandableListView.getPackedPositionGroup(0L) + 19,
                                                    (char) (17964 - TextUtils.indexOf("", "", 0)));
                                            byte b1 = (byte) 0;
                                            byte b2 = (byte) b1;
                                            Object[] name = new Object[1];
                                            buildName(b1, b2, (byte) (b2 + 2), name);
                                            method = owner.getMethod((String) name[0], Object.class, Object.class);
                                            cache.put(1832922137, method);
                                        }
                                        ((Method) method).invoke(null, args);
                                        continue;
                                    } catch (Throwable e) {
                                        Throwable cause = e.getCause();
                                        if (cause != null) {
                                            throw cause;
                                        }
                                        throw e;
                                    }
                                }
                                // Reached once position equals length; the filled array becomes
                                // the output string.
                                out[0] = new String(cs);
                                return;
                            }
                        }
                        // Reached only when useAlphabet is false. Both branches then throw a
                        // NullPointerException, which the outer catch rethrows.
                        if (legacyMode) {
                            int i1 = opaqueCounter + 31;
                            int i2 = i1 % 128;
                            int i4 = i1 % 2;
                            throw null;
                        }
                        throw null;
                    } catch (Throwable t) {
                        // sneakyThrow rethrows checked and unchecked throwables unchanged without
                        // declaring them. Its RuntimeException return type only lets the call be
                        // written after throw.
                        throw sneakyThrow(t);
                    }
                }

                // Writes count*4+1 bytes. The first is 115 minus base, further lowered by size
                // when nameKey is null; each later byte subtracts the next nameKey byte, starting
                // at index 4 - start*3. Every call here passes count 0, so size is 1 and the loop
                // stores one byte and returns before reading nameKey, which gives a one-character
                // name.
                public static void buildName(byte count, short start, short base, Object[] out) {
                    int i = 115 - base;
                    int size = count * 4 + 1;
                    byte[] key = nameKey;
                    int keyIndex = 4 - start * 3;
                    byte[] bs = new byte[size];
                    int index;
                    if (key == null) {
                        keyIndex++;
                        index = 0;
                        i = -size + i;
                    } else {
                        index = 0;
                    }
                    while (true) {
                        int next = index + 1;
                        bs[index] = (byte) i;
                        if (next == size) {
                            // This String constructor uses 0 as the high byte of every char, so
                            // each byte b becomes the char b & 0xFF.
                            out[0] = new String(bs, 0);
                            return;
                        }
                        byte step = key[keyIndex];
                        keyIndex++;
                        index = next;
                        i = -step + i;
                    }
                }

                public static void initNameKey() {
                    nameKey = new byte[]{15, -39, 18, 6};
                }

                @SuppressWarnings("unchecked")
                private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                    throw (T) thrown;
                }
            };
        }

        public static void init() {}
    }
}
