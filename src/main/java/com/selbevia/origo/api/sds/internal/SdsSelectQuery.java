/*
 * Supplies the SQL for one of the DAO's shared statements: Room calls createQuery, which builds
 * the text character by character into a StringBuilder. The character count comes from a reflected
 * call on lengthBase and lengthKey; when that call returns -1, the count is derived from a byte of
 * encodedData at an offset found by a second call. The first character comes from a third
 * reflected call that fills the shared StreamState, and every later character adds a masked byte
 * of encodedData to the previous one. The reflected methods are cached in
 * ResourceLoader.methodCache, and their names come from decodeName over nameTable.
 */
package com.selbevia.origo.api.sds.internal;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.room.RoomDatabase;

import com.runtime.cipher.StreamState;

import java.lang.reflect.Method;
import java.util.HashMap;

import androidx.room.SharedSQLiteStatement;
import app.reflect.ResourceLoader;

public final class SdsSelectQuery extends SharedSQLiteStatement {
    public static byte[] nameTable = null;
    /**
     * loopSeed and loopState are updated inside the decoding loops; flowSeed and flowState only on
     * entry to and exit from createQuery. All of them are kept in 0..127.
     */
    public static int loopSeed;
    public static int loopState;
    public static int flowSeed;
    public static int flowState;
    /**
     * lengthKey and offsetKey are each passed with a base value to the same reflected int method,
     * and each is also xored with a long constant in the count and position arithmetic.
     */
    public static int lengthKey;
    public static int offsetKey;
    /**
     * Read backwards by the main loop, one byte per character after the first.
     */
    public static byte[] encodedData;
    public static int charKey;

    static {
        initTable();
        loopSeed = 0;
        loopState = 1;
        flowSeed = 0;
        flowState = 1;
        lengthKey = 773219525;
        offsetKey = -2095754847;
        encodedData = new byte[]{};
        charKey = 2103612389;
    }

    /**
     * Passes the database to SharedSQLiteStatement, which compiles the text from createQuery and
     * reuses the statement.
     */
    public SdsSelectQuery(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        try {
            int entryStep = flowSeed + 45;
            flowState = entryStep % 128;
            int entryParity = entryStep % 2;
            TextUtils.getTrimmedLength("");
            KeyEvent.keyCodeFromString("");
            MotionEvent.axisFromString("");
            TypedValue.complexToFraction(0, 0.0F, 0.0F);
            KeyEvent.getMaxKeyCode();
            // base, shift, offsetBase, lengthBase and mask are fixed numbers adjusted by platform
            // calls; the scroll friction term is its sign, so it is only -1, 0 or 1.
            int base = -1400174320 - TextUtils.lastIndexOf("", '0');
            short shift = (short) (105 - TextUtils.lastIndexOf("", '0'));
            int offsetBase = 1392298633 - Color.red(0);
            float scrollFriction = ViewConfiguration.getScrollFriction();
            int lengthBase = 23 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
            byte mask = (byte) (-67 - TextUtils.indexOf("", ""));
            // state carries the read position, the current and previous characters, and the count
            // of characters emitted between steps.
            StreamState state = new StreamState();
            StringBuilder builder = new StringBuilder();
            int lengthKeyValue = lengthKey;
            int count;
            int needsFallback;
            try {
                Object[] args = new Object[2];
                args[1] = lengthKeyValue;
                args[0] = lengthBase;
                HashMap cache = ResourceLoader.methodCache;
                Object method = cache.get(-1118461677);
                if (method == null) {
                    int classBase = 1165 - TextUtils.indexOf("", '0', 0, 0);
                    float maxVolume = AudioTrack.getMaxVolume();
                    Class loaded = (Class) ResourceLoader.loadClass(classBase, (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 17,
                            (char) (ViewConfiguration.getJumpTapTimeout() >> 16));
                    byte first = nameTable[0];
                    byte negated = (byte) -first;
                    Object[] name = new Object[1];
                    decodeName((byte) (negated & 7), (byte) (first - 1), negated, name);
                    String methodName = (String) name[0];
                    Class[] parameterTypes = new Class[2];
                    parameterTypes[1] = parameterTypes[0] = int.class;
                    method = loaded.getMethod(methodName, parameterTypes);
                    cache.put(-1118461677, method);
                }
                // count == -1 sets needsFallback, which sends the method down the path that
                // derives the count from encodedData.
                count = (Integer) ((Method) method).invoke(null, args);
                needsFallback = count == -1 ? 1 : 0;
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // direct is 1 when the first call gave the count and 0 on the fallback path; the start
            // position adds 1 only on the fallback path.
            int direct = needsFallback ^ 1;
            if (direct == 0) {
                byte[] data = encodedData;
                if ((data != null ? 0 : 1) == 0) {
                    int dataStep = loopSeed + 47;
                    loopState = dataStep % 128;
                    int dataParity = dataStep % 2;
                    // Each byte is passed through a reflected int-to-byte method into a new array;
                    // the branch is chosen by the parity of loopSeed + 27.
                    int length = data.length;
                    byte[] bytes = new byte[length];
                    int position = 0;
                    while (position < length) {
                        int byteStep = loopSeed + 27;
                        loopState = byteStep % 128;
                        if ((byteStep % 2 == 0 ? 1 : 0) != 0) {
                            byte encoded = data[position];
                            byte byteValue;
                            try {
                                Object[] args = {(int) encoded};
                                HashMap cache = ResourceLoader.methodCache;
                                Object method = cache.get(-297201932);
                                if (method == null) {
                                    Class loaded = (Class) ResourceLoader.loadClass(1046 - (ViewConfiguration.getDoubleTapTimeout() >> 16),
                                            KeyEvent.getDeadChar(0, 0) + 20, (char) (1684 - TextUtils.indexOf("", "")));
                                    byte[] table = nameTable;
                                    byte first = table[0];
                                    byte tableLength = (byte) table.length;
                                    Object[] name = new Object[1];
                                    decodeName(tableLength, (byte) (first - 1), (byte) -first, name);
                                    method = loaded.getMethod((String) name[0], int.class);
                                    cache.put(-297201932, method);
                                }
                                byteValue = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            bytes[position] = byteValue;
                            position--;
                        } else {
                            byte encoded = data[position];
                            byte byteValue;
                            try {
                                Object[] args = {(int) encoded};
                                HashMap cache = ResourceLoader.methodCache;
                                Object method = cache.get(-297201932);
                                if (method == null) {
                                    Class loaded = (Class) ResourceLoader.loadClass(1046
                                            - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                                            20 - KeyEvent.getDeadChar(0, 0),
                                            (char) (1684 - TextUtils.indexOf("", "", 0)));
                                    byte[] table = nameTable;
                                    byte first = table[0];
                                    byte tableLength = (byte) table.length;
                                    Object[] name = new Object[1];
                                    decodeName(tableLength, (byte) (first - 1), (byte) -first, name);
                                    method = loaded.getMethod((String) name[0], int.class);
                                    cache.put(-297201932, method);
                                }
                                byteValue = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            bytes[position] = byteValue;
                            position++;
                        }
                    }
                    data = bytes;
                }
                if ((data != null ? 35 : 10) == 10) {
                    throw null;
                }
                // A second call to the same cached method, with offsetBase and offsetKey, gives
                // the index into encodedData used for the count.
                byte[] decodedData = encodedData;
                int offsetKeyValue = offsetKey;
                int offset;
                try {
                    Object[] args = new Object[2];
                    args[1] = offsetKeyValue;
                    args[0] = offsetBase;
                    HashMap cache = ResourceLoader.methodCache;
                    Object method = cache.get(-1118461677);
                    if (method == null) {
                        Class loaded = (Class) ResourceLoader.loadClass(Color.rgb(0, 0, 0) + 16778382, View.MeasureSpec.getMode(0) + 18,
                                (char) (ViewConfiguration.getTouchSlop() >> 8));
                        byte first = nameTable[0];
                        byte negated = (byte) -first;
                        Object[] name = new Object[1];
                        decodeName((byte) (negated & 7), (byte) (first - 1), negated, name);
                        String methodName = (String) name[0];
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = loaded.getMethod(methodName, parameterTypes);
                        cache.put(-1118461677, method);
                    }
                    offset = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // Only the low 8 bits of the long constant affect the byte term and the low 32
                // bits affect the lengthKey term; the final byte cast limits count to -128..127.
                count = (byte) ((byte) (int) (decodedData[offset] ^ 0x81efa1212e1664d6L)
                        + (int) (lengthKey ^ 0x81efa1212e1664d6L));
            }
            // A count of 0 or less skips all appending, so the method returns the interned empty
            // builder text.
            if (count > 0) {
                int countStep = loopState + 61;
                loopSeed = countStep % 128;
                int countParity = countStep % 2;
                // The start position combines offsetBase, count minus 2, the low 32 bits of
                // offsetKey xored with the constant, and 1 on the fallback path; the main loop
                // then reads downward from it.
                state.position = offsetBase + count - 2 + (int) (offsetKey ^ 0x81efa1212e1664d6L) + (direct != 1 ? 1 : 0);
                int charKeyValue = charKey;
                Object appended;
                try {
                    // The reflected call receives state, base, charKey and the builder, and its
                    // return value is cast to StringBuilder; the first character appended is
                    // state.current as that call left it.
                    Object[] args = new Object[4];
                    args[3] = builder;
                    args[2] = charKeyValue;
                    args[1] = base;
                    args[0] = state;
                    HashMap cache = ResourceLoader.methodCache;
                    Object method = cache.get(-26226656);
                    if (method == null) {
                        int classBase = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 948;
                        int classSize = (ViewConfiguration.getLongPressTimeout() >> 16) + 19;
                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                        Class loaded = (Class) ResourceLoader.loadClass(classBase, classSize,
                                (char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 9441));
                        byte first = nameTable[0];
                        byte negated = (byte) -first;
                        Object[] name = new Object[1];
                        decodeName((byte) (negated + 1), (byte) (first - 1), negated, name);
                        String methodName = (String) name[0];
                        Class[] parameterTypes = new Class[4];
                        parameterTypes[0] = Object.class;
                        parameterTypes[2] = parameterTypes[1] = int.class;
                        parameterTypes[3] = Object.class;
                        method = loaded.getMethod(methodName, parameterTypes);
                        cache.put(-26226656, method);
                    }
                    appended = ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                ((StringBuilder) appended).append(state.current);
                state.previous = state.current;
                byte[] data = encodedData;
                if (data != null) {
                    int length = data.length;
                    byte[] bytes = new byte[length];
                    for (int index = 0; index < length; index++) {
                        bytes[index] = (byte) (int) (data[index] ^ 0x81efa1212e1664d6L);
                    }
                    data = bytes;
                }
                int hasData = data != null ? 1 : 0;
                // Starts at 1 because the first character has already been appended, so the loop
                // adds count - 1 more.
                state.count = 1;
                // Each following character is the previous one plus a masked data byte.
                while (state.count < count) {
                    if (hasData == 0) {
                        state.position--;
                        throw null;
                    }
                    int charStep = loopState + 43;
                    int charState = loopSeed = charStep % 128;
                    int charParity = charStep % 2;
                    // The read uses the position and then decrements it, so characters come from
                    // decreasing indices. Only the low byte of the constant matters after the byte
                    // cast.
                    byte decoded = (byte) (int) (encodedData[state.position--] ^ 0x81efa1212e1664d6L);
                    // For example, with previous 'a' (97) and a masked byte of 2, the next
                    // character is 'c' (99); a negative masked byte lowers the character instead.
                    char next = state.current = (char) (state.previous + ((byte) (decoded + shift) ^ mask));
                    int appendStep = charState + 59;
                    loopState = appendStep % 128;
                    int appendParity = appendStep % 2;
                    builder.append(next);
                    state.previous = state.current;
                    state.count++;
                    int endStep = loopState + 103;
                    loopSeed = endStep % 128;
                    int endParity = endStep % 2;
                }
            }
            // Interned so repeated calls return one shared instance of the SQL text.
            String result = builder.toString().intern();
            int exitStep = flowState + 37;
            flowSeed = exitStep % 128;
            int exitParity = exitStep % 2;
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Decodes a reflective member name from the name table into out[0].
    public static void decodeName(int seed, short size, short tableKey, Object[] out) {
        // The byte count is 4 * size + 1, so size 0 gives 1 byte and size 1 gives 5. The value
        // starts at 116 - seed and tableIndex at tableKey + 4.
        int tableIndex = tableKey + 4;
        byte[] table = nameTable;
        int value = 116 - seed;
        int length = size * 4 + 1;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int position;
        // With no table, the start value comes from tableIndex and the last index; the table is
        // read only when more than one byte is produced.
        if (table == null) {
            value = -last + tableIndex;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            tableIndex++;
            bytes[position] = (byte) value;
            if (position == last) {
                out[0] = new String(bytes, 0);
                return;
            }
            position++;
            // Each later byte subtracts the next table entry from the running value; the (byte)
            // cast on write keeps the low 8 bits.
            value = -table[tableIndex] + value;
        }
    }

    public static void initTable() {
        // Runs first in the static initializer, so the nameTable[0] reads in createQuery see an
        // array.
        nameTable = new byte[]{};
    }

    /**
     * The unchecked cast lets createQuery rethrow any Throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
