/*
 * Runs a Room query as a Callable and returns the first column of every result row as a list of
 * strings, in cursor order.
 */
package com.selbevia.origo.api.sds.internal;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class QueryColumnTask implements Callable {
    public SdsDao dao;
    public RoomSQLiteQuery statement;

    public QueryColumnTask(SdsDao sdsDao, RoomSQLiteQuery statement) {
        this.dao = sdsDao;
        this.statement = statement;
    }

    @Override
    public final Object call() throws Exception {
        Cursor cursor = DBUtil.query(this.dao.__db, this.statement, false, null);
        try {
            // Sizing the list by the row count avoids regrowth, and an empty result gives an empty
            // list.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.getString(0));
            }
            return arrayList;
        } finally {
            cursor.close();
            this.statement.release();
        }
    }
}
