/*
 * Adapts OrigoSdsEntity objects to Room's EntityInsertionAdapter: Room takes the insert SQL from
 * createQuery, compiles it, and calls bind once per entity to fill its three placeholders.
 * createQuery builds the SQL text at runtime with decodeText, whose per-character work goes
 * through methods looked up reflectively and cached in ResourceLoader.methodCache. decodeName
 * supplies the reflected method names from nameTable. The static counters flowSeed, flowState,
 * decodeSeed and decodeState, plus counters on OrigoSdsEntity, are advanced mod 128 on each call,
 * and some of their parities choose branches.
 */
package com.selbevia.origo.api.sds.internal;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import androidx.room.RoomDatabase;

import com.d.cipher.Counter;

import java.lang.reflect.Method;
import java.util.HashMap;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.reflect.ResourceLoader;

public final class SdsInsertAdapter extends EntityInsertionAdapter {
    /**
     * Read by decodeName and indexed directly when the reflected names are resolved; initTable
     * sets it first in the static initializer.
     */
    public static byte[] nameTable = null;
    public static int decodeSeed;
    public static int decodeState;
    public static int flowSeed;
    public static int flowState;
    /**
     * charTable supplies the encoded input characters for decodeText at positions offset plus or
     * minus the loop index; charKey is passed as the third argument of the mixing call.
     */
    public static char[] charTable;
    public static long charKey;

    static {
        initTable();
        decodeSeed = 0;
        decodeState = 1;
        flowSeed = 0;
        flowState = 1;
        charTable = new char[]{};
        charKey = 163955803405550604L;
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        // Worked trace: flowSeed starts at 0, so step is 97, flowState becomes 97, the step is odd
        // and the marker is 14, so nothing more happens after binding.
        int step = flowSeed + 97;
        flowState = step % 128;
        int marker = step % 2 == 0 ? 26 : 14;
        bindEntity(statement, (OrigoSdsEntity) entity);
        if (marker != 14) {
            try {
                int quotient = 68 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        // With flowSeed 0, exitStep is 75, which is odd, so 74 is chosen and the method returns.
        int exitStep = flowSeed + 75;
        flowState = exitStep % 128;
        if ((exitStep % 2 == 0 ? 41 : 74) != 41) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final String createQuery() {
        int step = flowState + 47;
        flowSeed = step % 128;
        Object decoded;
        if ((step % 2 != 0 ? 1 : 0) != 0) {
            int length = android.os.Process.getGidForName("") * 59;
            char key = (char) (54433 % (ViewConfiguration.getFadingEdgeLength() * 126));
            int offset = TextUtils.lastIndexOf("", 'Q') - 1;
            Object[] out = new Object[1];
            decodeText(length, key, offset, out);
            decoded = out[0];
        } else {
            // The length, key and offset passed to decodeText are fixed numbers adjusted by
            // platform calls.
            int length = 82 - android.os.Process.getGidForName("");
            char key = (char) (54433 - (ViewConfiguration.getFadingEdgeLength() >> 16));
            int offset = -1 - TextUtils.lastIndexOf("", '0');
            Object[] out = new Object[1];
            decodeText(length, key, offset, out);
            decoded = out[0];
        }
        // The decoded Object is cast to String and interned, so repeated calls return the same
        // instance for equal text.
        return ((String) decoded).intern();
    }

    public SdsInsertAdapter(RoomDatabase database) {
        // The database is handed to EntityInsertionAdapter, which owns the compiled statement and
        // its reuse.
        super(database);
    }

    /**
     * Binds the entity's serial as a long at index 1, its title at index 2 and its tag at index 3,
     * matching the placeholder order in the SQL from createQuery.
     */
    public static void bindEntity(SupportSQLiteStatement statement, OrigoSdsEntity entity) {
        int step = flowSeed + 83;
        flowState = step % 128;
        int parity = step % 2;
        // Calling getClass on a null entity throws NullPointerException before any counter in
        // OrigoSdsEntity or any binding is touched.
        entity.getClass();
        // The step counters belong to OrigoSdsEntity and are shared with that class: each step
        // reads flowCounter, adds a constant and writes the result mod 128 to flowMirror.
        int entitySeed = OrigoSdsEntity.flowCounter;
        int classStep = entitySeed + 31;
        OrigoSdsEntity.flowMirror = classStep % 128;
        int classParity = classStep % 2;
        long serial = entity.serial;
        int serialStep = entitySeed + 45;
        OrigoSdsEntity.flowMirror = serialStep % 128;
        int serialParity = serialStep % 2;
        statement.bindLong(1, serial);
        int titleSeed = OrigoSdsEntity.flowCounter;
        int titleStep = titleSeed + 27;
        OrigoSdsEntity.flowMirror = titleStep % 128;
        int titleParity = titleStep % 2;
        int zero = 0;
        // The title and tag are bound only when titleStep is even, that is when flowCounter is
        // odd. For example, flowCounter 1 gives titleStep 28, a title step of 108, and a checkStep
        // of 106, which is even, so the tag is bound too.
        if ((titleParity != 0 ? 1 : 0) != 1) {
            String title = entity.title;
            titleSeed += 107;
            OrigoSdsEntity.flowMirror = titleSeed % 128;
            int bindParity = titleSeed % 2;
            statement.bindString(2, title);
            int tagSeed = OrigoSdsEntity.flowCounter;
            int tagStep = tagSeed + 117;
            OrigoSdsEntity.flowMirror = tagStep % 128;
            int tagParity = tagStep % 2;
            String tag = entity.tag;
            int checkStep = tagSeed + 105;
            OrigoSdsEntity.flowMirror = checkStep % 128;
            if ((checkStep % 2 != 0 ? 0 : 1) != 0) {
                statement.bindString(3, tag);
                // flowState + 21 goes into flowSeed; an even step returns normally.
                int exitStep = flowState + 21;
                flowSeed = exitStep % 128;
                if ((exitStep % 2 != 0 ? 1 : zero) != 1) {
                    return;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Decodes an obfuscated string of the given length into out[0].
    public static void decodeText(int length, char key, int offset, Object[] out) {
        try {
            Counter counter = new Counter();
            // Holds one long per output character from the first pass; the second pass narrows
            // each one to a char.
            long[] values = new long[length];
            counter.index = 0;
            // decodeSeed + 1 is stored in decodeState before either pass starts.
            int step = decodeSeed + 1;
            decodeState = step % 128;
            int parity = step % 2;
            while (true) {
                int index = counter.index;
                // While counter.index < length, execution skips this block and runs the first pass
                // below; once every slot of values is filled, this block runs the second pass and
                // returns.
                if ((index < length ? 0 : 1) != 0) {
                    char[] chars = new char[length];
                    // The counter is reset so the second pass walks values from index 0 again.
                    counter.index = 0;
                    while (true) {
                        int charIndex = counter.index;
                        if (charIndex < length) {
                            int charStep = decodeState + 69;
                            decodeSeed = charStep % 128;
                            int charParity = charStep % 2;
                            // The (char)(int) cast keeps only the low 16 bits of each long.
                            chars[charIndex] = (char) (int) values[charIndex];
                            try {
                                Object[] args = new Object[2];
                                args[1] = counter;
                                // The counter is passed as both arguments; neither loop changes
                                // counter.index itself, so each step advances only through this
                                // reflected call.
                                args[0] = counter;
                                HashMap cache = ResourceLoader.methodCache;
                                Object method = cache.get(-651387255);
                                if (method == null) {
                                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                                    Class loaded = (Class) ResourceLoader.loadClass(85
                                            - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1),
                                            TextUtils.lastIndexOf("", '0', 0) + 19,
                                            (char) (-1 - MotionEvent.axisFromString("")));
                                    byte zero = (byte) 0;
                                    byte one = (byte) (zero + 1);
                                    Object[] name = new Object[1];
                                    decodeName(zero, one, (byte) -one, name);
                                    method = loaded.getMethod((String) name[0], Object.class, Object.class);
                                    cache.put(-651387255, method);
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
                        String text = new String(chars);
                        int endStep = decodeState + 101;
                        decodeSeed = endStep % 128;
                        int endParity = endStep % 2;
                        // The caller reads the decoded text from out[0].
                        out[0] = text;
                        return;
                    }
                }
                // The parity of decodeSeed + 3 chooses the direction: an even step reads
                // charTable[offset - index] and an odd one reads charTable[offset + index]. For
                // example, offset 10 and index 2 read index 8 or index 12.
                int branchStep = decodeSeed + 3;
                decodeState = branchStep % 128;
                if ((branchStep % 2 == 0 ? 1 : 0) != 0) {
                    char encoded = charTable[offset - index];
                    HashMap cache;
                    long charValue;
                    try {
                        // The encoded char is widened to int for a reflected method taking an int;
                        // its result is unboxed as a Long.
                        Object[] args = {(int) encoded};
                        cache = ResourceLoader.methodCache;
                        Object method = cache.get(-1596305679);
                        if (method == null) {
                            Class loaded = (Class) ResourceLoader.loadClass(1026 - TextUtils.getCapsMode("", 0, 0),
                                    20 - (ViewConfiguration.getJumpTapTimeout() >> 16),
                                    (char) ((ViewConfiguration.getLongPressTimeout() >> 16) + 4204));
                            byte first = (byte) nameTable[2];
                            Object[] name = new Object[1];
                            decodeName((byte) 0, first, (byte) (first - 3), name);
                            method = loaded.getMethod((String) name[0], int.class);
                            cache.put(-1596305679, method);
                        }
                        charValue = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // The mixing call takes the looked-up value, the current index, charKey, and
                    // the key char widened to int, and its long result is stored in values at the
                    // current index.
                    long position = counter.index;
                    long keyValue = charKey;
                    long mixed;
                    try {
                        Object[] args = new Object[4];
                        args[3] = (int) key;
                        args[2] = keyValue;
                        args[1] = position;
                        args[0] = charValue;
                        // Both branches share the same cache keys, so whichever branch runs first
                        // fills the cache and the other reuses the entry.
                        Object method = cache.get(-748119529);
                        if (method == null) {
                            int classBase = 713 - View.MeasureSpec.getSize(0);
                            int classSize = TextUtils.indexOf("", '0', 0, 0) + 20;
                            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                            Class loaded = (Class) ResourceLoader.loadClass(classBase, classSize,
                                    (char) (17965
                                    - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)));
                            byte zero = (byte) 0;
                            byte same = (byte) zero;
                            Object[] name = new Object[1];
                            decodeName(zero, same, (byte) (same - 1), name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[4];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            parameterTypes[3] = int.class;
                            method = loaded.getMethod(methodName, parameterTypes);
                            cache.put(-748119529, method);
                        }
                        mixed = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    values[index] = mixed;
                    try {
                        Object[] args = new Object[2];
                        args[1] = counter;
                        args[0] = counter;
                        Object method = cache.get(-651387255);
                        if (method == null) {
                            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                            Class loaded = (Class) ResourceLoader.loadClass(87
                                    - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1),
                                    ExpandableListView.getPackedPositionChild(0L) + 19,
                                    (char) (-1 - ImageFormat.getBitsPerPixel(0)));
                            byte zero = (byte) 0;
                            byte one = (byte) (zero + 1);
                            Object[] name = new Object[1];
                            decodeName(zero, one, (byte) -one, name);
                            method = loaded.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(-651387255, method);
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
                // The odd-step branch does the same work as the even one, but reads forward from
                // offset.
                char encoded = charTable[offset + index];
                HashMap cache;
                long charValue;
                try {
                    Object[] args = {(int) encoded};
                    cache = ResourceLoader.methodCache;
                    Object method = cache.get(-1596305679);
                    if (method == null) {
                        Class loaded = (Class) ResourceLoader.loadClass((ViewConfiguration.getDoubleTapTimeout() >> 16) + 1026,
                                (byte) KeyEvent.getModifierMetaStateMask() + 21,
                                (char) (4203 - ImageFormat.getBitsPerPixel(0)));
                        byte first = (byte) nameTable[2];
                        Object[] name = new Object[1];
                        decodeName((byte) 0, first, (byte) (first - 3), name);
                        method = loaded.getMethod((String) name[0], int.class);
                        cache.put(-1596305679, method);
                    }
                    charValue = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                long position = counter.index;
                long keyValue = charKey;
                long mixed;
                try {
                    Object[] args = new Object[4];
                    args[3] = (int) key;
                    args[2] = keyValue;
                    args[1] = position;
                    args[0] = charValue;
                    Object method = cache.get(-748119529);
                    if (method == null) {
                        Class loaded = (Class) ResourceLoader.loadClass((ViewConfiguration.getLongPressTimeout() >> 16) + 713,
                                19 - (ViewConfiguration.getTapTimeout() >> 16),
                                (char) (17963 - MotionEvent.axisFromString("")));
                        byte zero = (byte) 0;
                        byte same = (byte) zero;
                        Object[] name = new Object[1];
                        decodeName(zero, same, (byte) (same - 1), name);
                        String methodName = (String) name[0];
                        Class[] parameterTypes = new Class[4];
                        Class<Long> longType = long.class;
                        parameterTypes[0] = longType;
                        parameterTypes[1] = longType;
                        parameterTypes[2] = longType;
                        parameterTypes[3] = int.class;
                        method = loaded.getMethod(methodName, parameterTypes);
                        cache.put(-748119529, method);
                    }
                    mixed = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // The result is stored at the current index; no continue is needed here, because
                // the loop header re-tests the index on its own.
                values[index] = mixed;
                try {
                    Object[] args = new Object[2];
                    args[1] = counter;
                    args[0] = counter;
                    Object method = cache.get(-651387255);
                    if (method == null) {
                        Class loaded = (Class) ResourceLoader.loadClass(86 - Color.green(0), (ViewConfiguration.getEdgeSlop() >> 16) + 18,
                                (char) (ViewConfiguration.getTapTimeout() >> 16));
                        byte zero = (byte) 0;
                        byte one = (byte) (zero + 1);
                        Object[] name = new Object[1];
                        decodeName(zero, one, (byte) -one, name);
                        method = loaded.getMethod((String) name[0], Object.class, Object.class);
                        cache.put(-651387255, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Decodes a reflective member name from the name table into out[0].
    public static void decodeName(short lengthKey, short seed, short tableKey, Object[] out) {
        // The byte count is 1 - 3 * lengthKey, so lengthKey 0 gives 1 byte and -1 gives 4; the
        // value starts at 110 - 2 * seed and the table index at tableKey + 4.
        int length = 1 - lengthKey * 3;
        int tableIndex = tableKey + 4;
        byte[] table = nameTable;
        int value = 110 - seed * 2;
        byte[] bytes = new byte[length];
        int position;
        // With no table, tableIndex is added to the start value; the table is read only when more
        // than one byte is produced.
        if (table == null) {
            value += tableIndex;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            // next is computed before the write, and the loop stops when it reaches length, so
            // exactly length bytes are written.
            int next = position + 1;
            bytes[position] = (byte) value;
            tableIndex++;
            if (next == length) {
                out[0] = new String(bytes, 0);
                return;
            }
            // Unlike the other decodeName methods, this one adds each table entry to the running
            // value instead of subtracting it.
            value += table[tableIndex];
            position = next;
        }
    }

    public static void initTable() {
        // Runs first in the static initializer, so decodeName and the nameTable index reads in
        // decodeText see an array rather than null.
        nameTable = new byte[]{};
    }

    /**
     * Erasure makes the cast unchecked, so decodeText can rethrow checked throwables without
     * declaring them.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
