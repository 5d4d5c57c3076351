/*
 * Deletes the entry rows for one key as a Callable, borrowing the DAO's shared delete statement
 * and running it inside a database transaction that commits only if the statement completes.
 */
package com.selbevia.origo.api.sds.internal;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class DeleteEntryTask implements Callable {
    public SdsDao dao;
    public String key;

    public DeleteEntryTask(SdsDao sdsDao, String key) {
        this.dao = sdsDao;
        this.key = key;
    }

    @Override
    public final Object call() throws Exception {
        SupportSQLiteStatement acquire = this.dao.__preparedStmtOfDeleteEntry.acquire();
        acquire.bindString(1, this.key);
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
            // Runs last, after the transaction has ended, so the borrowed statement goes back to
            // the DAO even when the delete throws.
            this.dao.__preparedStmtOfDeleteEntry.release(acquire);
        }
    }
}
