/*
 * Supplies Room with the insert statement text and the per-entity bindings for MelSdsEntity rows.
 * createQuery builds the statement at runtime. It calls helpers that are found by reflection and
 * cached in ResourceLoader.methodCache. Then, when it gets a positive count, it extends a
 * StringBuilder one character at a time from the static cipherBytes. bind casts each entity and
 * hands it to bindEntity, which fills four placeholders in a fixed order. Static step counters are
 * shared across all methods and advanced modulo 128 as they run, and decode produces the names
 * used for the reflective lookups.
 */
package analytics.sds;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import app.reflect.ResourceLoader;
import com.runtime.cipher.StreamState;
import com.selbevia.origo.analytics.data.sds.roomdb.MelSdsDatabase;
import com.selbevia.origo.analytics.data.sds.roomdb.MelSdsEntity;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Room insertion adapter with no instance state of its own: every input that createQuery and
 * decode use lives in the static fields below, seeded by the static initializer.
 */
public final class MelSdsEntityInserter extends EntityInsertionAdapter {
    /**
     * Table read by decode. It is only indexed when decode builds more than one byte.
     */
    public static byte[] decodeTable;
    /**
     * Step counters: each is replaced by another counter plus a fixed step, modulo 128, so they
     * stay between 0 and 127. Their parity picks branches in bindEntity and bind.
     */
    public static int flowSeed;
    public static int flowState;
    public static int callSeed;
    public static int callState;
    /**
     * Passed with 20 to the first reflective helper in createQuery. Its XOR with the 64-bit
     * constant also feeds the recomputed count.
     */
    public static int lengthKey;
    /**
     * Passed with base to the same helper to pick keyIndex, and XOR'd into startIndex.
     */
    public static int indexKey;
    /**
     * Source bytes that createQuery reads downward from entry.count, one per output character
     * after the first.
     */
    public static byte[] cipherBytes;
    /**
     * Third argument of the four-argument helper that produces the first character.
     */
    public static int decodeKey;

    static {
        // Runs first so decodeTable is set before anything in this class can call decode.
        initDecodeTable();
        flowSeed = 0;
        flowState = 1;
        callSeed = 0;
        callState = 1;
        lengthKey = 773219508;
        indexKey = 1039606163;
        cipherBytes = new byte[]{116, 29, 115, 29, 115, 29, 115, 25, 22, 83, 16, 126, 23, 21, 117, 56, 121, 87, 101, 123, 121,
                107, 27, 114, 17, 127, 29, 58, 82, 126, 109, 18, 115, 111, 16, 102, 106, 123, 27, 115, 19, 96, 110, 96,
                121, 96, 27, 117, 104, 23, 113, 31, 107, 58, 82, 115, 16, 98, 123, 108, 19, 123, 111, 99, 108, 31, 117,
                104, 23, 113, 31, 107, 58, 82, 98, 101, 20, 124, 96, 101, 111, 96, 28, 109, 38, 22, -82, 115, 97, 104,
                23, 113, 31, 107, 46, 95, 101, 104, 107, 55, 69, 108, 108, 123, 98, 21, 125, 60, 80, 109, 49, 82, 108,
                19, 124, 107, 107, -42};
        decodeKey = -1657593123;
    }

    // Decodes the statement text at runtime through reflectively resolved helpers.
    @Override
    public final String createQuery() {
        try {
            int step = callSeed + 75;
            MelSdsEntityInserter.callState = step % 128;
            int parity = step % 2;
            // These platform calls receive constant arguments, so each local gets the same value
            // on every run. For example, indexOf on an empty string returns -1, which makes mask
            // 0, so the XOR with mask in the character loop leaves its operand unchanged.
            int offset = 1289402941 - ExpandableListView.getPackedPositionChild(0L);
            short shift = (short) (TextUtils.lastIndexOf("", '0', 0, 0) + 73);
            int base = Color.alpha(0) - 333530437;
            int lengthArg = 20 - TextUtils.getTrimmedLength("");
            byte mask = (byte) (TextUtils.indexOf("", '0', 0, 0) + 1);
            StreamState entry = new StreamState();
            StringBuilder builder = new StringBuilder();
            int lengthKey = MelSdsEntityInserter.lengthKey;
            int count;
            try {
                // Arguments follow the helper's (int, int) signature: lengthArg first, then the
                // key. The integer result decides whether the cipher path runs.
                Object[] args = new Object[2];
                args[1] = lengthKey;
                args[0] = lengthArg;
                HashMap methodCache = ResourceLoader.methodCache;
                // Lookup by a fixed integer key. On a miss, the class is loaded, the name is built
                // by decode, and the (int, int) method is resolved and stored. Later calls,
                // including the keyIndex lookup below that shares this key, skip the reflection.
                Object method = methodCache.get(-1118461677);
                if (method == null) {
                    int classIndex = 1166 - View.MeasureSpec.getMode(0);
                    float minVolume = AudioTrack.getMinVolume();
                    // The sign test on the minimum volume yields 1, 0 or -1 and shifts the second
                    // loadClass argument by that amount.
                    Class type = (Class) ResourceLoader.loadClass(classIndex, 18 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                            (char) TextUtils.indexOf("", "", 0, 0));
                    byte zero = (byte) 0;
                    byte start = (byte) zero;
                    Object[] result = new Object[1];
                    // With count 0, decode yields a single character and never reads decodeTable.
                    decode(start, zero, (byte) start, result);
                    String methodName = (String) result[0];
                    Class[] parameterTypes = new Class[2];
                    parameterTypes[1] = parameterTypes[0] = int.class;
                    method = type.getMethod(methodName, parameterTypes);
                    methodCache.put(-1118461677, method);
                }
                count = (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int decrypted;
            // Only a result of -1 selects the cipher path; any other value is kept as the count
            // itself.
            if (count == -1) {
                int next = flowSeed + 109;
                flowState = next % 128;
                int nextParity = next % 2;
                decrypted = 1;
            } else {
                decrypted = 0;
            }
            if (decrypted != 0) {
                byte[] cipherBytes = MelSdsEntityInserter.cipherBytes;
                // Each byte is passed through a reflective helper that takes one int and returns a
                // Byte, filling an array of the same length.
                if ((cipherBytes != null ? 13 : 85) == 13) {
                    int size = cipherBytes.length;
                    byte[] converted = new byte[size];
                    for (int k = 0; (k < size ? 28 : 39) != 39; k++) {
                        byte raw = cipherBytes[k];
                        byte byteValue;
                        try {
                            Object[] args = {(int) raw};
                            HashMap methodCache = ResourceLoader.methodCache;
                            Object method = methodCache.get(-297201932);
                            if (method == null) {
                                Class type = (Class) ResourceLoader.loadClass(View.MeasureSpec.getSize(0) + 1046,
                                        (android.os.Process.myTid() >> 22) + 20,
                                        (char) (Drawable.resolveOpacity(0, 0) + 1684));
                                byte three = (byte) 3;
                                byte zero = (byte) (three - 3);
                                Object[] result = new Object[1];
                                decode(zero, three, (byte) zero, result);
                                method = type.getMethod((String) result[0], int.class);
                                methodCache.put(-297201932, method);
                            }
                            byteValue = (Byte) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        converted[k] = byteValue;
                    }
                    cipherBytes = converted;
                }
                // Throws NullPointerException here when the array reference is null.
                cipherBytes.getClass();
                byte[] table = MelSdsEntityInserter.cipherBytes;
                int indexKey = MelSdsEntityInserter.indexKey;
                int keyIndex;
                // Same cached helper as the first call, now given base and indexKey, producing the
                // table position of the length byte.
                try {
                    Object[] args = new Object[2];
                    args[1] = indexKey;
                    args[0] = base;
                    HashMap methodCache = ResourceLoader.methodCache;
                    Object method = methodCache.get(-1118461677);
                    if (method == null) {
                        int classIndex = android.os.Process.getGidForName("") + 1167;
                        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                        long uptimeMillis = SystemClock.uptimeMillis();
                        Class type = (Class) ResourceLoader.loadClass(classIndex,
                                (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 19,
                                (char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) - 1));
                        byte zero = (byte) 0;
                        byte start = (byte) zero;
                        Object[] result = new Object[1];
                        decode(start, zero, (byte) start, result);
                        String methodName = (String) result[0];
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = type.getMethod(methodName, parameterTypes);
                        methodCache.put(-1118461677, method);
                    }
                    keyIndex = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // Narrowing keeps only the low 8 bits of the 64-bit XOR for the table byte and the
                // low 32 bits for lengthKey. The sum is cast to byte, so the new count lies
                // between -128 and 127.
                count = (byte) ((byte) (int) (table[keyIndex] ^ 0x81efa1212e1664d6L)
                        + (int) (MelSdsEntityInserter.lengthKey ^ 0x81efa1212e1664d6L));
            }
            // A count of zero or less skips all building, so createQuery returns the interned
            // empty string.
            if (count > 0) {
                // entry.count becomes the read cursor into cipherBytes. The loop below decrements
                // it once per character, so bytes are consumed from this index downward.
                int startIndex = base + count - 2 + (int) (MelSdsEntityInserter.indexKey ^ 0x81efa1212e1664d6L);
                int adjust;
                if (decrypted != 0) {
                    int next = flowState + 71;
                    flowSeed = next % 128;
                    int nextParity = next % 2;
                    adjust = 1;
                } else {
                    adjust = 0;
                }
                entry.count = startIndex + adjust;
                int decodeKey = MelSdsEntityInserter.decodeKey;
                Object appended;
                try {
                    // The helper receives the shared entry, offset, decodeKey and the builder. Its
                    // return value is treated as the builder, and entry.current is appended
                    // afterwards, so the first character comes from the state the helper leaves in
                    // entry.
                    Object[] args = new Object[4];
                    args[3] = builder;
                    args[2] = decodeKey;
                    args[1] = offset;
                    args[0] = entry;
                    HashMap methodCache = ResourceLoader.methodCache;
                    Object method = methodCache.get(-26226656);
                    if (method == null) {
                        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        Class type = (Class) ResourceLoader.loadClass(947
                                - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1),
                                20 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1),
                                (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 9441));
                        byte zero = (byte) 0;
                        Object[] result = new Object[1];
                        decode(zero, (byte) 7, (byte) zero, result);
                        String methodName = (String) result[0];
                        Class[] parameterTypes = new Class[4];
                        parameterTypes[0] = Object.class;
                        parameterTypes[2] = parameterTypes[1] = int.class;
                        parameterTypes[3] = Object.class;
                        method = type.getMethod(methodName, parameterTypes);
                        methodCache.put(-26226656, method);
                    }
                    appended = ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                ((StringBuilder) appended).append(entry.current);
                // previous is the base that the next character is added to, so each later
                // character is a running offset from the one before it.
                entry.previous = entry.current;
                byte[] cipherBytes = MelSdsEntityInserter.cipherBytes;
                if (cipherBytes != null) {
                    int size = cipherBytes.length;
                    byte[] converted = new byte[size];
                    for (int k = 0; (k < size ? 1 : 0) == 1; k++) {
                        converted[k] = (byte) (int) (cipherBytes[k] ^ 0x81efa1212e1664d6L);
                    }
                    cipherBytes = converted;
                }
                // hasData only records whether cipherBytes was present. When it is absent, the
                // loop body throws instead of reading.
                int hasData;
                if (cipherBytes != null) {
                    hasData = 1;
                } else {
                    int next = flowSeed + 93;
                    flowState = next % 128;
                    int nextParity = next % 2;
                    hasData = 0;
                }
                // Position 0 is the character already appended, so the loop starts at 1 and stops
                // when position reaches count. For count 3, positions 1 and 2 add two characters,
                // giving three in total.
                int position = 1;
                while (true) {
                    entry.position = position;
                    if (position >= count) {
                        break;
                    }
                    int next = flowState + 67;
                    flowSeed = next % 128;
                    if ((next % 2 != 0 ? 52 : 12) != 52) {
                        if (hasData == 0) {
                            entry.count--;
                            throw null;
                        }
                        // Reads the byte at the cursor, then moves the cursor down. The new
                        // character is previous plus (value + shift) XOR mask, with the sum
                        // wrapped to a byte. For example, previous 100 and a wrapped sum of 7 with
                        // mask 0 give character code 107.
                        byte value = (byte) (int) (MelSdsEntityInserter.cipherBytes[entry.count--] ^ 0x81efa1212e1664d6L);
                        builder.append(entry.current = (char) (entry.previous + ((byte) (value + shift) ^ mask)));
                        entry.previous = entry.current;
                        position = entry.position + 1;
                        continue;
                    }
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
            }
            // Interning returns the canonical instance, so repeated calls give the identical
            // String object for equal text.
            String query = builder.toString().intern();
            int endStep = callSeed + 53;
            MelSdsEntityInserter.callState = endStep % 128;
            int endParity = endStep % 2;
            return query;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * The database is handed to Room's base adapter, which prepares statements from createQuery.
     */
    public MelSdsEntityInserter(MelSdsDatabase populationDatabase) {
        super(populationDatabase);
    }

    /**
     * Binds title, subtitle, timestamp and category to SQLite's 1-based positions 1 to 4, using
     * bindNull for any absent string. Timestamp is bound as a long with no null check. Binding
     * runs on the branch where the stepped counter is odd.
     */
    public static void bindEntity(SupportSQLiteStatement statement, MelSdsEntity melSdsEntity) {
        int step = callSeed + 13;
        MelSdsEntityInserter.callState = step % 128;
        if (step % 2 != 0) {
            String title = melSdsEntity.getTitle();
            int nullFlag = 1;
            if (title == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, melSdsEntity.getTitle());
            }
            if ((melSdsEntity.getSubtitle() == null ? 0 : 1) != 0) {
                statement.bindString(2, melSdsEntity.getSubtitle());
            } else {
                statement.bindNull(2);
            }
            statement.bindLong(3, melSdsEntity.getTimestamp());
            // nullFlag is 1, so this test is true exactly when category is null. That path returns
            // after bindNull, while the other binds the string.
            if ((melSdsEntity.getCategory() != null ? 0 : nullFlag) != 0) {
                int next = callSeed + 57;
                MelSdsEntityInserter.callState = next % 128;
                int nextParity = next % 2;
                statement.bindNull(4);
                return;
            }
            statement.bindString(4, melSdsEntity.getCategory());
            // Steps the shared counter again after a successful bind, keeping it within 0 to 127.
            int next = MelSdsEntityInserter.callState + 71;
            callSeed = next % 128;
            int nextParity = next % 2;
            return;
        }
        melSdsEntity.getTitle();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Builds a string from the lookup table, starting at the given offsets.
    public static void decode(byte count, short seed, short start, Object[] out) {
        int value = seed + 109;
        byte[] table = MelSdsEntityInserter.decodeTable;
        int index = 4 - start * 3;
        int size = 1 - count * 2;
        byte[] chars = new byte[size];
        int last = size - 1;
        int position;
        // When the table is missing, value restarts from last plus the starting index, and index
        // moves on by one.
        if (table == null) {
            position = 0;
            value = last + index++;
        } else {
            position = 0;
        }
        while (true) {
            chars[position] = (byte) value;
            if (position == last) {
                // String(byte[], int) places high byte 0 above each byte, so each char is that
                // byte read as unsigned, 0 to 255.
                out[0] = new String(chars, 0);
                return;
            }
            byte next = table[index];
            position++;
            index++;
            value = next + value;
        }
    }

    public static void initDecodeTable() {
        decodeTable = new byte[]{109, 84, -27, 104};
    }

    /**
     * Room calls this for each entity it inserts. The Object is cast to MelSdsEntity, so any other
     * type throws ClassCastException before anything is bound.
     */
    @Override
    public final void bind(SupportSQLiteStatement statement, Object populationEntityEntity) {
        int step = MelSdsEntityInserter.callState + 69;
        callSeed = step % 128;
        int odd = step % 2 != 0 ? 1 : 0;
        bindEntity(statement, (MelSdsEntity) populationEntityEntity);
        if (odd == 0) {
            int next = MelSdsEntityInserter.callState + 119;
            callSeed = next % 128;
            if ((next % 2 != 0 ? 0 : 1) != 1) {
                try {
                    int unused = 47 / 0;
                    return;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Erasure makes the cast to T unchecked, so any Throwable, checked or not, leaves without
     * being declared. The RuntimeException return type lets callers write throw sneakyThrow(e),
     * and the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
