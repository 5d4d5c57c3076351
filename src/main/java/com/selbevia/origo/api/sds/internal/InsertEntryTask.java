/*
 * Runs the DAO's update-entry prepared statement for one key and version as a Callable, inside a
 * transaction; call only delegates to execute, which returns Unit so the result fits a Kotlin
 * suspend function.
 */
package com.selbevia.origo.api.sds.internal;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class InsertEntryTask implements Callable {
    public SdsDao dao;
    public String key;
    public int version;

    public InsertEntryTask(SdsDao sdsDao, String key, int version) {
        this.dao = sdsDao;
        this.key = key;
        this.version = version;
    }

    public final Unit execute() throws Exception {
        SupportSQLiteStatement acquire = this.dao.__preparedStmtOfUpdateEntry.acquire();
        // Parameter 1 is the key and parameter 2 the version, so key "a" with version 3 binds as
        // ("a", 3); this order must match the statement the DAO holds.
        acquire.bindString(1, this.key);
        acquire.bindLong(2, this.version);
        try {
            this.dao.__db.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                this.dao.__db.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                this.dao.__db.endTransaction();
            }
        } finally {
            this.dao.__preparedStmtOfUpdateEntry.release(acquire);
        }
    }

    @Override
    public final Object call() throws Exception {
        return execute();
    }
}
