/*
 * Runs one Room query and turns each cursor row into a MelSdsEntity, collecting them in a list.
 * The four column names are not literals: each is produced at runtime by decodeString from the
 * static byte table, the seeds and the argument values computed at each call site. decodeString
 * calls helper methods located by reflection through ResourceLoader; buildString supplies the
 * method names for those lookups. The static counter pairs stateD/stateE and stateF/stateG are
 * shared by every call and are kept in the range 0–127 by the mod 128 updates. Whether mapping
 * succeeds or throws, call closes the cursor and releases the query.
 */
package analytics.sds;

import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;
import app.reflect.ResourceLoader;

import com.d.cipher.TableEntry;
import com.selbevia.origo.analytics.data.sds.roomdb.MelSdsEntity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Each instance holds the DAO and the query it will run, and does the whole read in call.
 */
public final class SdsQueryTask implements Callable {

    /**
     * Only source.database is used, as the database the query runs against.
     */
    public MelSdsDaoImpl2 source;
    /**
     * call releases this query in its finally block, so an instance should run call only once.
     */
    public RoomSQLiteQuery resource;


    public SdsQueryTask(final MelSdsDaoImpl2 source, final RoomSQLiteQuery resource) {
        this.source = source;
        this.resource = resource;
    }

    @Override
    public final Object call() throws Exception {
        int counter = stateD + 29;
        stateE = counter % 128;
        // maybeCopy is false and no cancellation signal is given, so the query runs on the calling
        // thread and cannot be cancelled.
        final Cursor cursor = DBUtil
                .query(source.database, resource, false, null);
        // Assigned inside the try block; it is only returned if the whole try block finishes
        // without throwing.
        final List messageList;

        try {
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
            final Object[] rhChnName = new Object[1];
            // Every argument is a fixed offset plus or minus a term from a platform call.
            // decodeString leaves its result in rhChnName[0], which the next line reads as the
            // column name.
            decodeString(View.resolveSizeAndState(0, 0, 0) - 337165745,
                    (short) (24 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)),
                    -333078732 - TextUtils.getCapsMode("", 0, 0),
                    (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) - 101,
                    (byte) ExpandableListView.getPackedPositionType(0L), rhChnName);
            // getColumnIndexOrThrow throws if the decoded name is not a column of the result. The
            // exception leaves call, and the finally block still closes the cursor and releases
            // the query.
            final int rhChnCol = CursorUtil.getColumnIndexOrThrow(cursor, ((String) rhChnName[0]).intern());

            final Object[] whChnName = new Object[1];
            decodeString(-337165743 - (ViewConfiguration.getKeyRepeatDelay() >> 16),
                    (short) (-35 - (ViewConfiguration.getScrollDefaultDelay() >> 16)),
                    -333078723 - View.MeasureSpec.makeMeasureSpec(0, 0),
                    TextUtils.getOffsetBefore("", 0) - 100,
                    (byte) View.MeasureSpec.makeMeasureSpec(0, 0), whChnName);
            final int whChnCol = CursorUtil.getColumnIndexOrThrow(cursor, ((String) whChnName[0]).intern());

            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            final Object[] msgIdName = new Object[1];
            decodeString(-337165743 - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                    (short) (-62 - TextUtils.getCapsMode("", 0, 0)),
                    (ViewConfiguration.getEdgeSlop() >> 16) - 333078707,
                    View.MeasureSpec.makeMeasureSpec(0, 0) - 100,
                    (byte) (1 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)), msgIdName);
            final int msgIdCol = CursorUtil.getColumnIndexOrThrow(cursor, ((String) msgIdName[0]).intern());

            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
            float maxVolume = AudioTrack.getMaxVolume();
            final Object[] tstmpName = new Object[1];
            decodeString(-337165729 - View.MeasureSpec.getMode(0),
                    (short) ((elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) - 58),
                    View.resolveSize(0, 0) - 333078684,
                    (ViewConfiguration.getMinimumFlingVelocity() >> 16) - 100,
                    (byte) (1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)), tstmpName);
            final int tstmpCol = CursorUtil.getColumnIndexOrThrow(cursor, ((String) tstmpName[0]).intern());

            // getCount only sizes the list. moveToNext starts from the position before the first
            // row, so the loop visits every row once and adds nothing for an empty result.
            messageList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                counter = stateE + 25;
                stateD = counter % 128;
                String rhChn = null;
                // A NULL column becomes a null field; getString is called only on non-NULL values.
                if (!cursor.isNull(rhChnCol)) {
                    rhChn = cursor.getString(rhChnCol);
                } else {
                    counter = stateD + 21;
                    stateE = counter % 128;
                }
                String whChn = null;
                if (!cursor.isNull(whChnCol)) {
                    whChn = cursor.getString(whChnCol);
                } else {
                    counter = stateE + 111;
                    stateD = counter % 128;
                }
                // The message-id column is read with getLong and no null check, unlike the three
                // string columns.
                final MelSdsEntity melSDSEntity = new MelSdsEntity(cursor.getLong(msgIdCol),
                        rhChn,
                        whChn,
                        cursor.isNull(tstmpCol) ? null : cursor.getString(tstmpCol));

                messageList.add(melSDSEntity);
            }
        } finally {
            // The cursor is closed before the query is released, on both the normal and the
            // exceptional path.
            cursor.close();
            resource.release();
        }
        counter = stateE + 75;
        stateD = counter % 128;
        if (counter % 2 != 0) {
            // opaque predicate: an odd counter faults here
            int fault = 25 / 0;
        }
        // The list holds one entity per row, in cursor order, and is empty when the query returns
        // no rows.
        return messageList;
    }

    /**
     * Counter pair updated inside decodeString; stateD and stateE are the pair updated by call.
     */
    public static int stateF = 0;
    public static int stateG = 1;

    public static int stateD = 0;
    public static int stateE = 1;

    static {
        // initKeys must run before any buildString call reads keyBytes. keyBytes is declared later
        // with no initializer, so class initialization does not overwrite this assignment.
        initKeys();
    }

    /**
     * decodeString passes seedB to the length helper and seedA to the index helper. It also XORs
     * both with the long constant, where an int cast keeps only the low 32 bits.
     */
    public static int seedB = 773219509;
    public static int seedA = 1036780570;
    /**
     * decodeString reads this table backwards, starting at tableEntry.index. It is never written.
     */
    public static byte[] resolvedName = {112, 53, 36, 12, 48, 53, 63, 48, 44, 123, -25, -55, -50, -13, -26, -50, -14, -10, -13, -30, -40, -1, -6, -60, -30, 98, -105, -100, -3, -23, -102, -32, -108, -27, -123, -3, -99, -22, -24, -22, -29, -22, -123, -1, -110, -111, -5, -103, 115, -8, -26, -24, -104, -13, -98, -4};

    /**
     * Passed as the third argument of the four-argument helper in decodeString.
     */
    public static int seedC = 974052034;


    public static void initKeys() {
        keyBytes = new byte[]{120, 59, 102, -57};
    }
    public static byte[] keyBytes;

    /**
     * Writes quarterLength*4+1 bytes. The first byte is 116 - offset, and each later byte
     * subtracts keyBytes[start+5], keyBytes[start+6] and so on from the previous one. With
     * quarterLength 0, as in every call in this code, the result is one character and keyBytes is
     * never indexed. With quarterLength 1 it would be five characters using key entries start+5 to
     * start+8. new String(out, 0) takes 0 as the high byte, so each byte b becomes the char b &
     * 0xFF.
     */
    public static void buildString(int quarterLength, int offset, short start, Object[] objArr) {
        int value = 116 - offset;
        int length = quarterLength * 4 + 1;
        byte[] key = keyBytes;
        int keyIndex = start + 4;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos;
        if (key == null) {
            value = last + -keyIndex;
            pos = 0;
        } else {
            pos = 0;
        }
        // keyIndex is incremented before each write. The subtraction that follows a write
        // therefore uses the index already advanced for that position.
        while (true) {
            keyIndex++;
            out[pos] = (byte) value;
            if (pos == last) {
                objArr[0] = new String(out, 0);
                return;
            }
            pos++;
            value += -key[keyIndex];
        }
    }

    /**
     * Returns its result through objArr[0], as an empty string when the computed length is not
     * positive. A two-int helper first yields the length. If it returns -1, the length is instead
     * taken from a table byte chosen by a second helper call with startIndex. A four-argument
     * helper supplies the first character, and length-1 more characters follow from the table,
     * each built on the previous one.
     */
    public static void decodeString(int callKey, short countDelta, int startIndex, int count, byte modValue, Object[] objArr) {
        try {
            TableEntry tableEntry = new TableEntry();
            StringBuilder sb = new StringBuilder();
            int seed = seedB;
            int length;
            try {
                Object[] objArr2 = new Object[2];
                objArr2[1] = seed;
                objArr2[0] = count;
                HashMap cache = ResourceLoader.methodCache;
                // Reflected Method objects are cached in ResourceLoader.methodCache under fixed int
                // keys. Each class load and getMethod lookup therefore happens once per key, and
                // later calls only invoke.
                Object method = cache.get(-1118461677);
                // On a cache miss the class is loaded and the two-int method resolved. Its
                // one-character name comes from buildString with offset 7.
                if (method == null) {
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    int classIndex = 1166 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
                    int classLength = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 18;
                    long uptimeMillis = SystemClock.uptimeMillis();
                    Class cls = (Class) ResourceLoader.loadClass(classIndex, classLength,
                            (char) (1 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)));
                    byte zero = (byte) 0;
                    Object[] nameOut = new Object[1];
                    buildString(zero, (byte) (zero | 7), (byte) -1, nameOut);
                    String name = (String) nameOut[0];
                    Class[] paramTypes = new Class[2];
                    paramTypes[1] = paramTypes[0] = int.class;
                    method = cls.getMethod(name, paramTypes);
                    cache.put(-1118461677, method);
                }
                // The receiver is null, so the reflected method must be static; its Integer result
                // is unboxed into length.
                length = (Integer) ((Method) method).invoke(null, objArr2);
            } catch (Throwable th) {
                // A Throwable with a cause is replaced by that cause, so the exception an invoked
                // method throws reaches the caller without its InvocationTargetException wrapper.
                Throwable targetException = th.getCause();
                if (targetException != null) {
                    throw targetException;
                }
                throw th;
            }
            int cida;
            // cida is 1 only when the helper returned -1. It selects the fallback length
            // computation and is added to the starting index below.
            if (length == -1) {
                int counter = stateG + 19;
                stateF = counter % 128;
                cida = 1;
            } else {
                cida = 0;
            }
            if (cida != 0) {
                int counter = stateG + 57;
                int state = counter % 128;
                stateF = state;
                byte[] in = resolvedName;
                if (in != null) {
                    state += 41;
                    stateG = state % 128;
                    int inLength = in.length;
                    byte[] out = new byte[inLength];
                    int index = 0;
                    // The parity of stateF + 91 picks the branch for each element. Both branches
                    // resolve the same single-int method through the shared cache key -297201932.
                    while (index < inLength) {
                        int loopCounter = stateF + 91;
                        stateG = loopCounter % 128;
                        if (loopCounter % 2 == 0) {
                            byte encoded = in[index];
                            byte decoded;
                            try {
                                Object[] args = {(int) encoded};
                                HashMap cache = ResourceLoader.methodCache;
                                Object method = cache.get(-297201932);
                                if (method == null) {
                                    Class cls = (Class) ResourceLoader.loadClass(1045 - TextUtils.indexOf("", '0'),
                                            KeyEvent.keyCodeFromString("") + 20,
                                            (char) (1683 - android.os.Process.getGidForName("")));
                                    byte keyLength = (byte) keyBytes.length;
                                    Object[] nameOut = new Object[1];
                                    buildString((byte) 0, keyLength, (byte) (keyLength - 5), nameOut);
                                    method = cls.getMethod((String) nameOut[0], int.class);
                                    cache.put(-297201932, method);
                                }
                                decoded = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable th) {
                                Throwable targetException = th.getCause();
                                if (targetException != null) {
                                    throw targetException;
                                }
                                throw th;
                            }
                            out[index] = decoded;
                            // the index is not advanced on this branch
                            index >>>= 0;
                        } else {
                            byte encoded = in[index];
                            byte decoded;
                            try {
                                Object[] args = {(int) encoded};
                                HashMap cache = ResourceLoader.methodCache;
                                Object method = cache.get(-297201932);
                                if (method == null) {
                                    Class cls = (Class) ResourceLoader.loadClass(Gravity.getAbsoluteGravity(0, 0) + 1046,
                                            20 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                                            (char) (1684 - Color.argb(0, 0, 0, 0)));
                                    byte keyLength = (byte) keyBytes.length;
                                    Object[] nameOut = new Object[1];
                                    buildString((byte) 0, keyLength, (byte) (keyLength - 5), nameOut);
                                    method = cls.getMethod((String) nameOut[0], int.class);
                                    cache.put(-297201932, method);
                                }
                                decoded = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable th) {
                                Throwable targetException = th.getCause();
                                if (targetException != null) {
                                    throw targetException;
                                }
                                throw th;
                            }
                            out[index] = decoded;
                            index++;
                        }
                    }
                    in = out;
                }
                if (in == null) {
                    throw null;
                }
                // The fallback path reuses cache key -1118461677, so the method resolved at the
                // top of decodeString is reused here.
                byte[] table = resolvedName;
                int tableSeed = seedA;
                int tableIndex;
                try {
                    Object[] objArr2 = new Object[2];
                    objArr2[1] = tableSeed;
                    objArr2[0] = startIndex;
                    HashMap cache = ResourceLoader.methodCache;
                    Object method = cache.get(-1118461677);
                    if (method == null) {
                        int classIndex = (byte) KeyEvent.getModifierMetaStateMask() + 1167;
                        int classLength = TextUtils.indexOf("", "", 0, 0) + 18;
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        Class cls = (Class) ResourceLoader.loadClass(classIndex, classLength,
                                (char) (1 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)));
                        byte zero = (byte) 0;
                        Object[] nameOut = new Object[1];
                        buildString(zero, (byte) (zero | 7), (byte) -1, nameOut);
                        String name = (String) nameOut[0];
                        Class[] paramTypes = new Class[2];
                        paramTypes[1] = paramTypes[0] = int.class;
                        method = cls.getMethod(name, paramTypes);
                        cache.put(-1118461677, method);
                    }
                    tableIndex = (Integer) ((Method) method).invoke(null, objArr2);
                } catch (Throwable th) {
                    Throwable targetException = th.getCause();
                    if (targetException != null) {
                        throw targetException;
                    }
                    throw th;
                }
                // Casting to byte keeps only the low byte 0xD6 of the constant, and the final byte
                // cast makes the length range -128 to 127. For example, a sum of 200 becomes -56,
                // and the decode below is skipped.
                length = (byte) ((byte) (int) (table[tableIndex] ^ 0x81efa1212e1664d6L)
                        + (int) (seedB ^ 0x81efa1212e1664d6L));
            }
            // For zero or negative lengths sb stays empty and the empty string is returned.
            if (length > 0) {
                // Start of the backward walk through resolvedName, counted from startIndex and
                // corrected by seedA and by cida.
                tableEntry.index = startIndex + length - 2 + (int) (seedA ^ 0x81efa1212e1664d6L) + cida;
                int cida2 = seedC;
                Object append;
                try {
                    Object[] objArr2 = new Object[4];
                    // Argument order is tableEntry, callKey, seedC, sb. The result is cast to
                    // StringBuilder and then gets tableEntry.second appended, so the helper has to
                    // return a StringBuilder and set tableEntry.second.
                    objArr2[3] = sb;
                    objArr2[2] = cida2;
                    objArr2[1] = callKey;
                    objArr2[0] = tableEntry;
                    HashMap cache = ResourceLoader.methodCache;
                    Object method = cache.get(-26226656);
                    if (method == null) {
                        Class cls = (Class) ResourceLoader.loadClass(View.MeasureSpec.getSize(0) + 948, Color.red(0) + 19,
                                (char) (View.resolveSize(0, 0) + 9442));
                        byte zero = (byte) 0;
                        byte offset = (byte) zero;
                        Object[] nameOut = new Object[1];
                        buildString(zero, offset, (byte) (offset - 1), nameOut);
                        String name = (String) nameOut[0];
                        Class[] paramTypes = new Class[4];
                        paramTypes[0] = Object.class;
                        paramTypes[2] = paramTypes[1] = int.class;
                        paramTypes[3] = Object.class;
                        method = cls.getMethod(name, paramTypes);
                        cache.put(-26226656, method);
                    }
                    append = ((Method) method).invoke(null, objArr2);
                } catch (Throwable th) {
                    Throwable targetException = th.getCause();
                    if (targetException != null) {
                        throw targetException;
                    }
                    throw th;
                }
                ((StringBuilder) append).append(tableEntry.second);
                // first holds the previous character; each new character is computed as an offset
                // from it.
                tableEntry.first = tableEntry.second;
                byte[] in = resolvedName;
                if (in != null) {
                    int counter = stateG + 57;
                    stateF = counter % 128;
                    int inLength = in.length;
                    byte[] out = new byte[inLength];
                    for (int index = 0; index < inLength; index++) {
                        int loopCounter = stateG + 59;
                        stateF = loopCounter % 128;
                        if (loopCounter % 2 != 0) {
                            out[index] = (byte) (int) (in[index] + -9083864759503788842L);
                        } else {
                            out[index] = (byte) (int) (in[index] ^ 0x81efa1212e1664d6L);
                        }
                    }
                    in = out;
                }
                // hasTable is 1 whenever resolvedName is non-null. The loop below reads
                // resolvedName itself, not the converted copy.
                int hasTable = in != null ? 1 : 0;
                // flag starts at 1 because the first character is already appended, so the loop
                // adds length-1 more and sb ends with length characters.
                tableEntry.flag = 1;
                while (tableEntry.flag < length) {
                    if (hasTable == 0) {
                        tableEntry.index--;
                        throw null;
                    }
                    // The post-decrement walks the table backwards. XOR with the long constant
                    // affects only the low byte 0xD6 once the result is cast to byte.
                    byte decoded = (byte) (int) (resolvedName[tableEntry.index--] ^ 0x81efa1212e1664d6L);
                    // The sum is cast to byte before the XOR, so it wraps: decoded 120 plus
                    // countDelta 24 gives -112. As a traced case, first 'A' (65), decoded 10,
                    // countDelta 24 and modValue 0 give 34, and the appended char is 99. The char
                    // cast wraps modulo 65536.
                    sb.append(tableEntry.second = (char) (tableEntry.first + ((byte) (decoded + countDelta) ^ modValue)));
                    tableEntry.first = tableEntry.second;
                    tableEntry.flag++;
                }
            }

            objArr[0] = sb.toString();
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves decodeString unchanged and without being
            // wrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so checked exceptions pass through
     * without a throws clause. The method never returns normally; the declared return type only
     * lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
