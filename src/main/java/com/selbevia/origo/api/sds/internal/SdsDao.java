/*
 * Implements the Room DAO interface for OrigoSdsEntity rows by handing each operation to
 * CoroutinesRoom.execute against the RoomDatabase given to the constructor, and returning whatever
 * that call returns, which may be a suspension marker. Two methods assemble their SQL at runtime
 * with decodeChars, acquire a pooled RoomSQLiteQuery, bind the serial and slot, and wrap the query
 * in a task object. The others pass serial and slot straight to task objects, or run an insert
 * transaction through the shared insert adapter. The static counters flowSeed and flowState are
 * shared by every instance and updated on each call. decodeName reads nameTable, which the static
 * initializer fills before any method can run.
 */
package com.selbevia.origo.api.sds.internal;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.CancellationSignal;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import androidx.room.RoomDatabase;

import com.runtime.cipher.StreamState;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomSQLiteQuery;
import app.reflect.ResourceLoader;

public final class SdsDao implements OrigoSdsDao {
    /**
     * Byte table read by decodeName; initTable replaces the initial null in the static
     * initializer, so it is set before any method of the class can run.
     */
    public static byte[] nameTable = null;
    public static int decodeSeed;
    /**
     * flowState and flowSeed are shared counters: each DAO method reads one, adds its own constant
     * and stores the sum mod 128 in the other, which keeps both in 0..127.
     */
    public static int flowState;
    public static int flowSeed;
    /**
     * Passed as the second int argument to the per-character reflected call in decodeChars.
     */
    public static int charKey;
    /**
     * Every query, task and transaction in this class runs against this database; the three
     * helpers below are created from the same instance in the constructor.
     */
    public final RoomDatabase __db;
    public final SdsInsertAdapter __insertAdapterOfOrigoSdsEntity;
    public final SdsTextQuery __preparedStmtOfDeleteEntry;
    public final SdsSelectQuery __preparedStmtOfUpdateEntry;

    static {
        initTable();
        decodeSeed = 1;
        flowState = 0;
        flowSeed = 1;
        charKey = 778793486;
    }

    public SdsDao(RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfOrigoSdsEntity = new SdsInsertAdapter(__db);
        this.__preparedStmtOfDeleteEntry = new SdsTextQuery(__db);
        this.__preparedStmtOfUpdateEntry = new SdsSelectQuery(__db);
    }

    @Override
    public final Object insertRecord$prm_products_sds_release(int slotId, String serial, Continuation continuation) {
        TextUtils.getOffsetBefore("", 0);
        ViewConfiguration.getKeyRepeatTimeout();
        TextUtils.getOffsetBefore("", 0);
        // length, offset and rotation are each a fixed number adjusted by a platform call; the
        // uptime term is the sign of the value, so it is only -1, 0 or 1.
        int length = 79 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
        long uptimeMillis = SystemClock.uptimeMillis();
        int offset = 233 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
        int rotation = 19 - ExpandableListView.getPackedPositionChild(0L);
        Object[] decoded = new Object[1];
        decodeChars(length, "",
                offset, rotation, decoded);
        // The argument count given to acquire must match the bind calls that follow. Interning
        // makes equal SQL texts share one String instance.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(((String) decoded[0]).intern(), 2);
        // Bind indices are 1-based and must match the order of the placeholders in the SQL text:
        // serial first, then slotId.
        query.bindString(1, serial);
        query.bindLong(2, slotId);
        // A new CancellationSignal per call, so cancelling this coroutine cancels only this query.
        CancellationSignal signal = new CancellationSignal();
        // The second argument false means no transaction is opened around the task; the returned
        // Object is passed straight back so the coroutine machinery can suspend or resume.
        Object result = CoroutinesRoom.execute(__db, false, signal, new QueryColumnTask(this, query), continuation);
        // Worked trace: flowSeed starts at 1, so step is 126, flowState becomes 126, the step is
        // even, 19 is chosen and the result is returned.
        int step = flowSeed + 125;
        flowState = step % 128;
        if ((step % 2 != 0 ? 43 : 19) == 19) {
            return result;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final Object insertEntities$prm_products_sds_release(OrigoSdsEntity[] entities, Continuation<? super Unit> continuation) {
        Object result = CoroutinesRoom.execute(__db, false, new Callable() {
            // Counters for the anonymous task; they are static, so every task created by any call
            // reads and writes the same values.
            public static int callSeed;
            public static int callState = 1;

            public final Unit runTransaction() throws Exception {
                int seed = callSeed;
                // The bit expression equals callSeed + 0x51, since xor plus twice the and is the
                // sum: with callSeed 96, step is 177 and callState becomes 49.
                int step = (seed & ~0x51 | ~seed & 0x51) - ~-(-((seed & 0x51) << 1)) - 1;
                callState = step % 128;
                int parity = step % 2;
                // setTransactionSuccessful is reached only after insert returns, and
                // endTransaction sits in finally; a failing insert therefore ends the transaction
                // unmarked and rolls it back instead of committing part of the array.
                SdsDao.this.__db.beginTransaction();
                Unit unit;
                try {
                    SdsDao.this.__insertAdapterOfOrigoSdsEntity.insert(entities);
                    SdsDao.this.__db.setTransactionSuccessful();
                    unit = Unit.INSTANCE;
                } finally {
                    SdsDao.this.__db.endTransaction();
                }
                int state = callState;
                // (state & 0x45) + (state | 0x45) equals state + 69: with callState 49, exitStep
                // is 118, callSeed becomes 118, the step is even and unit is returned.
                int exitStep = (state & 0x45) + (state | 0x45);
                callSeed = exitStep % 128;
                if ((exitStep % 2 != 0 ? 1 : 0) != 1) {
                    return unit;
                }
                try {
                    int quotient = 93 / 0;
                    return unit;
                } catch (Throwable e) {
                    throw e;
                }
            }

            @Override
            public final Object call() throws Exception {
                int state = callState;
                // The expression equals callState + 95: with the initial callState 1, step is 96,
                // callSeed becomes 96, the step is even, and call() returns the result of
                // runTransaction directly.
                int step = (state & ~0x5f | ~state & 0x5f) + ((state & 0x5f) << 1);
                callSeed = step % 128;
                if ((step % 2 != 0 ? 0 : 1) == 1) {
                    return runTransaction();
                }
                runTransaction();
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
        }, continuation);
        // Adds 89 to flowState and stores the result in flowSeed; the parity is computed but not
        // used.
        int step = flowState + 89;
        flowSeed = step % 128;
        int parity = step % 2;
        return result;
    }

    @Override
    public final Object deleteEntry$prm_products_sds_release(Continuation continuation, String serial) {
        KeyEvent.keyCodeFromString("");
        KeyEvent.getModifierMetaStateMask();
        ImageFormat.getBitsPerPixel(0);
        int length = 71 - ExpandableListView.getPackedPositionType(0L);
        int offset = 233 - ExpandableListView.getPackedPositionChild(0L);
        int rotation = 52 - AndroidCharacter.getMirror('0');
        Object[] decoded = new Object[1];
        decodeChars(length, "",
                offset, rotation, decoded);
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(((String) decoded[0]).intern(), 1);
        query.bindString(1, serial);
        CancellationSignal signal = new CancellationSignal();
        Object result = CoroutinesRoom.execute(__db, false, signal, new QueryStringsTask(this, query), continuation);
        // Adds 27 to flowSeed and stores the result in flowState; when the step is even the marker
        // is 39 and the result is returned.
        int step = flowSeed + 27;
        flowState = step % 128;
        if ((step % 2 != 0 ? 82 : 39) != 82) {
            return result;
        }
        try {
            int quotient = 98 / 0;
            return result;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final Object queryEntries$prm_products_sds_release(Continuation continuation, String serial) {
        Object result = CoroutinesRoom.execute(__db, false, new DeleteEntryTask(this, serial), continuation);
        int step = flowSeed + 13;
        flowState = step % 128;
        int parity = step % 2;
        return result;
    }

    @Override
    public final Object updateRecord$prm_products_sds_release(int slotId, String serial, Continuation continuation) {
        Object result = CoroutinesRoom.execute(__db, false, new InsertEntryTask(this, serial, slotId), continuation);
        int step = flowSeed + 105;
        flowState = step % 128;
        int parity = step % 2;
        return result;
    }

    /**
     * Because of erasure the cast to T is unchecked, so any Throwable, checked ones included,
     * leaves a method that declares none. The return type lets callers write "throw
     * sneakyThrow(t)" so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Decodes an obfuscated string of the given length into out[0].
    public static void decodeChars(int length, String encoded, int offset, int rotation, Object[] out) {
        try {
            char[] source = encoded.toCharArray();
            StreamState state = new StreamState();
            char[] decoded = new char[length];
            // state.position is the loop index, but the body never increments it; progress depends
            // on the second reflected call, which receives this same state object.
            state.position = 0;
            while (true) {
                int index = state.position;
                if (index < length) {
                    int step = decodeSeed + 125;
                    int stepState = step % 128;
                    int stepParity = step % 2;
                    // Adds offset to the source character, wrapping to 16 bits on the char cast,
                    // and also records the source character in state.current.
                    char shifted = decoded[index] = (char) (offset + (state.current = source[index]));
                    int key = SdsDao.charKey;
                    HashMap cache;
                    char charValue;
                    try {
                        Object[] args = new Object[2];
                        args[1] = key;
                        args[0] = (int) shifted;
                        cache = ResourceLoader.methodCache;
                        // The reflected method is looked up once and stored under a fixed int key
                        // in the shared ResourceLoader.methodCache; later calls from any class
                        // using that key reuse it.
                        Object method = cache.get(740402885);
                        if (method == null) {
                            int touchSlop = ViewConfiguration.getTouchSlop() >> 8;
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            Class loaded = (Class) ResourceLoader.loadClass(touchSlop,
                                    (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 16,
                                    (char) (Color.argb(0, 0, 0, 0) + 14076));
                            Class[] parameterTypes = new Class[2];
                            parameterTypes[1] = parameterTypes[0] = int.class;
                            method = loaded.getMethod("", parameterTypes);
                            cache.put(740402885, method);
                        }
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        // Method.invoke wraps failures of the called method in
                        // InvocationTargetException; rethrowing the cause gives callers the
                        // original exception, and errors raised by the lookup itself are rethrown
                        // unchanged.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    decoded[index] = charValue;
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        Object method = cache.get(1847850377);
                        if (method == null) {
                            Class loaded = (Class) ResourceLoader.loadClass((ViewConfiguration.getTouchSlop() >> 8) + 479,
                                    27 - TextUtils.getCapsMode("", 0, 0), (char) (Color.argb(0, 0, 0, 0) + 43168));
                            byte zero = (byte) 0;
                            byte same = (byte) zero;
                            Object[] name = new Object[1];
                            decodeName((byte) same, zero, same, name);
                            method = loaded.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(1847850377, method);
                        }
                        ((Method) method).invoke(null, args);
                        // Goes back to the top, which re-tests state.position against length after
                        // the reflected call.
                        continue;
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                // Rotate the decoded characters left by the given amount.
                if (rotation > 0) {
                    // Worked example: length 5, rotation 2 and "abcde" copy a,b to indices 3 and
                    // 4, then c,d,e to indices 0 to 2, giving "cdeab". A rotation greater than
                    // length makes the second copy length negative, and arraycopy throws
                    // IndexOutOfBoundsException.
                    state.count = rotation;
                    char[] copy = new char[length];
                    System.arraycopy(decoded, 0, copy, 0, length);
                    int shift = state.count;
                    System.arraycopy(copy, 0, decoded, length - shift, shift);
                    int split = state.count;
                    System.arraycopy(copy, split, decoded, 0, length - split);
                }
                // The result goes into the caller's one-element array, which the caller casts to
                // String.
                out[0] = new String(decoded);
                return;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Decodes a reflective member name from the name table into out[0].
    public static void decodeName(int seed, short lengthKey, short tableKey, Object[] out) {
        byte[] table = nameTable;
        // The byte count is 1 - 3 * lengthKey: 0 gives 1 byte and -1 gives 4, while any positive
        // lengthKey gives a negative size and NegativeArraySizeException.
        int length = 1 - lengthKey * 3;
        int value = seed * 2 + 120;
        int tableIndex = 3 - tableKey * 3;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int position;
        // With no table, the start value comes from the last index and the table index instead;
        // the table itself is read only when more than one byte is produced.
        if (table == null) {
            value = last + -tableIndex;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            tableIndex++;
            // Each byte is the running value; each later value subtracts the table entry at the
            // advanced index, starting one past the initial tableIndex.
            bytes[position] = (byte) value;
            if (position == last) {
                // The deprecated String(byte[], int) constructor with a high byte of 0 turns each
                // byte into the char with its unsigned value.
                out[0] = new String(bytes, 0);
                return;
            }
            position++;
            value += -table[tableIndex];
        }
    }

    /**
     * Runs first in the static initializer, before the counters are set, so nameTable is never
     * null once the class is usable.
     */
    public static void initTable() {
        nameTable = new byte[]{};
    }
}
