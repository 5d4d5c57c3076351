package com.selbevia.origo.api.sds.internal;

import app.db.f_2;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class DeleteEntryTask implements Callable {
    public SdsDao dao;
    public String key;

    public DeleteEntryTask(SdsDao sdsDao, String key) {
        this.dao = sdsDao;
        this.key = key;
    }

    /**
     * Binds only the key to slot 1. The statement goes back to its holder in every path, including
     * failures.
     */
    @Override
    public final Object call() throws Exception {
        f_2 acquire = this.dao.__preparedStmtOfDeleteEntry.a();
        acquire.T(1, this.key);
        try {
            this.dao.__db.c();
            try {
                acquire.G();
                this.dao.__db.o();
                return Unit.INSTANCE;
            } finally {
                this.dao.__db.k();
            }
        } finally {
            this.dao.__preparedStmtOfDeleteEntry.c(acquire);
        }
    }
}
