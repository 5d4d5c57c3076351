/*
 * Does the same as the column query task: runs a Room query as a Callable through query and
 * gathers column 0 of each row into a list of strings.
 */
package com.selbevia.origo.api.sds.internal;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class QueryStringsTask implements Callable {
    public SdsDao dao;
    public RoomSQLiteQuery statement;

    public QueryStringsTask(SdsDao sdsDao, RoomSQLiteQuery statement) {
        this.dao = sdsDao;
        this.statement = statement;
    }

    public final ArrayList query() throws Exception {
        Cursor cursor = DBUtil.query(this.dao.__db, this.statement, false, null);
        try {
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.getString(0));
            }
            return arrayList;
        } finally {
            // Both steps run even when reading fails, so the cursor is closed and the query object
            // is handed back to Room's pool after each run.
            cursor.close();
            this.statement.release();
        }
    }

    @Override
    public final Object call() throws Exception {
        return query();
    }
}
