package com.selbevia.origo.api.sds.internal;

import app.db.f_2;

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

    /**
     * Binds key to slot 1 and version to slot 2 of the update-record statement.
     */
    public final Unit execute() throws Exception {
        f_2 acquire = this.dao.__preparedStmtOfUpdateRecord.a();
        acquire.T(1, this.key);
        acquire.Y(2, this.version);
        // The outer finally always returns the acquired statement to its holder, even when the
        // inner block throws.
        try {
            this.dao.__db.c();
            try {
                acquire.G();
                this.dao.__db.o();
                // Unit is returned only after every inner step completes.
                return Unit.INSTANCE;
            } finally {
                this.dao.__db.k();
            }
        } finally {
            this.dao.__preparedStmtOfUpdateRecord.c(acquire);
        }
    }

    @Override
    public final Object call() throws Exception {
        return execute();
    }
}
