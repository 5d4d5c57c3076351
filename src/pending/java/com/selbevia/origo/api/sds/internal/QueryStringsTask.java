package com.selbevia.origo.api.sds.internal;

import android.database.Cursor;

import n1.m_2;
import p1.b_2;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class QueryStringsTask implements Callable {
    public SdsDao dao;
    public m_2 statement;

    public QueryStringsTask(SdsDao sdsDao, m_2 statement) {
        this.dao = sdsDao;
        this.statement = statement;
    }

    /**
     * Only column 0 of each row is read, in cursor order. No rows yields an empty list, never
     * null.
     */
    public final ArrayList query() throws Exception {
        Cursor cursor = b_2.b(this.dao.__db, this.statement, false);
        try {
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.getString(0));
            }
            return arrayList;
        } finally {
            // Close and release run even if reading throws, so a new task is needed per query.
            cursor.close();
            this.statement.release();
        }
    }

    @Override
    public final Object call() throws Exception {
        return query();
    }
}
