/*
 * Supplies the SQL for the DAO's other shared statement: createQuery turns a char array into the
 * query text. CharPermuter.permuteChars first produces a working array from charKey mixed with a
 * constant. The first four characters act as a repeating seed for the rest. Each later character
 * is combined with one of those seeds and replaced by the result of a reflected call, and a second
 * reflected call advances the shared permuter counter. The text is taken from index 4 onward and
 * interned.
 */
package com.selbevia.origo.api.sds.internal;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.view.ViewConfiguration;

import androidx.room.RoomDatabase;

import com.d.cipher.CharPermuter;

import java.lang.reflect.Method;
import java.util.HashMap;

import androidx.room.SharedSQLiteStatement;
import app.reflect.ResourceLoader;

public final class SdsTextQuery extends SharedSQLiteStatement {
    public static byte[] nameTable = null;
    public static int loopSeed;
    public static int loopState;
    public static int flowSeed;
    public static int flowState;
    /**
     * Used twice: xored with a long constant as the permuteChars key, and passed unchanged as the
     * third argument of the per-character call.
     */
    public static long charKey;

    static {
        initTable();
        loopSeed = 0;
        loopState = 1;
        flowSeed = 0;
        flowState = 1;
        charKey = 649382849638118039L;
    }

    @Override
    public final String createQuery() {
        try {
            int entryStep = flowState + 119;
            flowSeed = entryStep % 128;
            int entryParity = entryStep % 2;
            SystemClock.elapsedRealtime();
            // rounds is 1 adjusted by the opacity that Drawable.resolveOpacity returns, and it is
            // passed to permuteChars.
            int rounds = 1 - Drawable.resolveOpacity(0, 0);
            int loopStep = loopSeed + 45;
            loopState = loopStep % 128;
            int loopParity = loopStep % 2;
            char[] encoded = ""
                    .toCharArray();
            CharPermuter permuter = new CharPermuter();
            char[] chars = CharPermuter.permuteChars(charKey ^ 0x38869b755d6c1ba6L, encoded, rounds);
            // The first four characters only seed the decoding of the rest.
            permuter.count = 4;
            while (true) {
                int index = permuter.count;
                if ((index < chars.length ? 96 : 95) != 95) {
                    int charStep = loopState + 119;
                    loopSeed = charStep % 128;
                    int charParity = charStep % 2;
                    // shift records the zero-based position in the output text, so the first
                    // decoded character has shift 0 at array index 4.
                    int position = permuter.shift = index - 4;
                    // Seeds repeat every four characters: index 9 is xored with chars[1], and
                    // index 12 with chars[0].
                    long mixed = chars[index] ^ chars[index % 4];
                    long positionValue = position;
                    long keyValue = charKey;
                    HashMap cache;
                    char charValue;
                    try {
                        Object[] args = new Object[3];
                        args[2] = keyValue;
                        args[1] = positionValue;
                        args[0] = mixed;
                        cache = ResourceLoader.methodCache;
                        Object method = cache.get(-1895170189);
                        if (method == null) {
                            int classBase = 1166 - (ViewConfiguration.getTouchSlop() >> 8);
                            float length = PointF.length(0.0F, 0.0F);
                            Class loaded = (Class) ResourceLoader.loadClass(classBase, (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 18,
                                    (char) (AndroidCharacter.getMirror('0') - 48));
                            byte zero = (byte) 0;
                            byte same = (byte) zero;
                            Object[] name = new Object[1];
                            decodeName(zero, same, (byte) same, name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[3];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            method = loaded.getMethod(methodName, parameterTypes);
                            cache.put(-1895170189, method);
                        }
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // The decoded character overwrites its source in place; later characters use
                    // only the seeds at 0 to 3, which are never overwritten.
                    chars[index] = charValue;
                    try {
                        Object[] args = new Object[2];
                        args[1] = permuter;
                        args[0] = permuter;
                        Object method = cache.get(1149586404);
                        if (method == null) {
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            Class loaded = (Class) ResourceLoader.loadClass((zoomControlsTimeout < 0L ? -1
                                    : zoomControlsTimeout == 0L ? 0 : 1) + 834, 19 - Color.blue(0),
                                    (char) (44773 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)));
                            byte zero = (byte) 0;
                            byte same = (byte) zero;
                            Object[] name = new Object[1];
                            decodeName(zero, same, (byte) (same + 1), name);
                            method = loaded.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(1149586404, method);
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
                // The result needs at least four characters: with fewer, the length passed to the
                // String constructor is negative and it throws StringIndexOutOfBoundsException.
                String result = new String(chars, 4, chars.length - 4).intern();
                int exitStep = flowSeed + 95;
                flowState = exitStep % 128;
                int exitParity = exitStep % 2;
                return result;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public SdsTextQuery(RoomDatabase database) {
        super(database);
    }

    // Decodes a reflective member name from the name table into out[0].
    public static void decodeName(int seed, int size, byte tableKey, Object[] out) {
        // The value starts at 4 * tableKey + 107, the byte count is 1 - 3 * size (so size 0 gives
        // 1 byte), and the table index starts at 3 - 3 * seed.
        int value = tableKey * 4 + 107;
        int length = 1 - size * 3;
        byte[] table = nameTable;
        int tableIndex = 3 - seed * 3;
        byte[] bytes = new byte[length];
        // position starts at -1 and is incremented before each write, so the first byte goes to
        // index 0 and the loop stops after writing index last.
        int position = -1;
        int last = length - 1;
        if (table == null) {
            position = -1;
            value = -tableIndex + value;
        }
        while (true) {
            position++;
            bytes[position] = (byte) value;
            tableIndex++;
            if (position == last) {
                out[0] = new String(bytes, 0);
                return;
            }
            value = -table[tableIndex] + value;
        }
    }

    public static void initTable() {
        // Runs first in the static initializer, before the counters and charKey are set.
        nameTable = new byte[]{};
    }

    /**
     * Lets createQuery rethrow the reflected call's original exception without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
