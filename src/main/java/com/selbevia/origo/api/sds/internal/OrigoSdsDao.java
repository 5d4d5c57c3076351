/*
 * Declares the DAO's operations as Kotlin suspend functions seen from Java: each takes a
 * Continuation and returns Object, which is either the result or the coroutine suspension marker.
 */
package com.selbevia.origo.api.sds.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OrigoSdsDao {
    @Nullable
    Object insertEntities$prm_products_sds_release(@NotNull OrigoSdsEntity[] entities, @NotNull Continuation<? super Unit> continuation);

    /**
     * The continuation comes before the key here, as in queryEntries, while the record methods
     * take it last.
     */
    @Nullable
    Object deleteEntry$prm_products_sds_release(@NotNull Continuation continuation, @NotNull String key);

    @Nullable
    Object insertRecord$prm_products_sds_release(int version, @NotNull String key, @NotNull Continuation sdsResultCallback);

    @Nullable
    Object queryEntries$prm_products_sds_release(@NotNull Continuation continuation, @NotNull String key);

    @Nullable
    Object updateRecord$prm_products_sds_release(int version, @NotNull String key, @NotNull Continuation sessionContinuation);
}
