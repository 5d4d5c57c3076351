/*
 * Keeps MEL analytics entities in a Room database behind suspend-style DAO methods, each handed to
 * CoroutinesRoom.execute with the caller's continuation. The count and page queries pass false to
 * execute, so they run outside a transaction, and build their SQL around a table name from
 * MelSdsDatabase_Impl.decodeString. Inserts and deletes pass true and go through the adapter
 * objects that the constructor builds over the same database. Each write opens a transaction,
 * marks it successful only after all its statements have run, and ends it in a finally block, so a
 * thrown exception leaves none of the batch committed.
 */
package analytics.sds;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.selbevia.origo.analytics.data.sds.roomdb.MelSdsDatabase;
import com.selbevia.origo.analytics.data.sds.roomdb.MelSdsDatabase_Impl;
import com.selbevia.origo.analytics.data.sds.roomdb.MelSdsEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * The MEL database's DAO in Room's generated form. The insert and delete statements are the prepared
 * statements beside it (their SQL is hidden); the count and page queries read the table that the
 * database's invalidation tracker names.
 */
public final class MelSdsDaoImpl2 implements MelSdsDao {
    public static int branchSeed;
    public static int branchStep = 1;
    public final RoomDatabase database;
    public final MelSdsEntityInserter insertAdapter;
    public final MelSdsDaoImpl updateAdapter;
    /**
     * Built once per DAO; deleteOlderThan acquires a statement from this adapter on each call and
     * must hand it back with release.
     */
    public final StringDecoder deleteOlderAdapter;

    public MelSdsDaoImpl2(MelSdsDatabase database) {
        this.database = database;
        this.insertAdapter = new MelSdsEntityInserter(database);
        this.updateAdapter = new MelSdsDaoImpl(database);
        this.deleteOlderAdapter = new StringDecoder(database);
    }

    /**
     * Decodes the name into a one-element out array and interns the result; count and getPage call
     * this on every query, so the name is decoded again for each one.
     */
    private static String tableName() {
        Object[] out = new Object[1];
        MelSdsDatabase_Impl.decodeString("", 6, out);
        return ((String) out[0]).intern();
    }

    @Override
    public Object count(Continuation<? super Integer> $completion) {
        // Has no bind arguments; the result is column 0 of the first row, and a cursor with no
        // rows gives 0.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM `" + tableName() + "`", 0);
        return CoroutinesRoom.execute(database, false, new CancellationSignal(), () -> {
            Cursor cursor = DBUtil.query(database, query, false, null);
            try {
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            } finally {
                // Closing the cursor and releasing the query in finally runs even when reading
                // fails, so the query object serves only this one run.
                cursor.close();
                query.release();
            }
        }, $completion);
    }

    @Override
    public Object getPage(int limit, Continuation<? super List<MelSdsEntity>> $completion) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM `" + tableName() + "` LIMIT ?", 1);
        // SQLite bind indices start at 1, so the limit fills the only placeholder; for example, 50
        // returns at most 50 rows.
        query.bindLong(1, limit);
        return CoroutinesRoom.execute(database, false, new CancellationSignal(), new SdsQueryTask(this, query), $completion);
    }

    @Override
    public Object insertAll(MelSdsEntity[] batch, Continuation<? super Unit> $completion) {
        // The whole batch goes in one transaction; if insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every row of the batch.
        return CoroutinesRoom.execute(database, true, () -> {
            database.beginTransaction();
            try {
                insertAdapter.insert(batch);
                database.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                database.endTransaction();
            }
        }, $completion);
    }

    @Override
    public Object deleteByKey(Continuation $completion, String keyId) {
        // The continuation comes before the key in this signature; the deletion is the same task
        // that deleteByIds runs for each id.
        return CoroutinesRoom.execute(database, true, new MelSdsInsertTask(this, keyId), $completion);
    }

    @Override
    public Object deleteOlderThan(long thresholdEpochMs, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(database, true, () -> {
            androidx.sqlite.db.SupportSQLiteStatement statement = deleteOlderAdapter.acquire();
            // The threshold fills placeholder 1 of the adapter's statement.
            statement.bindLong(1, thresholdEpochMs);
            database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                database.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                database.endTransaction();
                // Runs after endTransaction, even on failure, so the statement always returns to
                // the adapter.
                deleteOlderAdapter.release(statement);
            }
        }, $completion);
    }

    @Override
    public Object deleteByIds(List<String> ids, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(database, true, () -> {
            database.beginTransaction();
            try {
                for (String id : ids) {
                    // Each id runs the task that deleteByKey uses, all inside the one outer
                    // transaction, so either every deletion commits or none does; an empty list
                    // commits an empty transaction.
                    new MelSdsInsertTask(this, id).call();
                }
                database.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                database.endTransaction();
            }
        }, $completion);
    }
}
