package com.selbevia.origo.api.sds.internal;

import android.database.Cursor;

import n1.m_2;
import p1.b_2;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class QueryColumnTask implements Callable {
    public SdsDao dao;
    public m_2 statement;

    public QueryColumnTask(SdsDao sdsDao, m_2 statement) {
        this.dao = sdsDao;
        this.statement = statement;
    }

    /**
     * Returns column 0 of each row as strings. No rows gives an empty list.
     */
    @Override
    public final Object call() throws Exception {
        Cursor cursor = b_2.b(this.dao.__db, this.statement, false);
        try {
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.getString(0));
            }
            return arrayList;
        } finally {
            // The cursor and statement are freed in every path, including failures.
            cursor.close();
            this.statement.release();
        }
    }
}
