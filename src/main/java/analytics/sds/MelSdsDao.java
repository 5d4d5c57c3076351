package analytics.sds;

import com.selbevia.origo.analytics.data.sds.roomdb.MelSdsEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MelSdsDao {

    @Nullable
    Object count(@NotNull Continuation<? super Integer> $completion);

    @Nullable
    Object getPage(
            int limit,
            @NotNull Continuation<? super List<MelSdsEntity>> $completion
    );


    @Nullable
    Object insertAll(@NotNull MelSdsEntity[] batch, @NotNull Continuation<? super Unit> $completion);

    @Nullable
    Object deleteByKey(@NotNull Continuation $completion, @NotNull String keyId);


    @Nullable
    Object deleteOlderThan(long thresholdEpochMs, @NotNull Continuation<? super Unit> $completion);

    @Nullable
    Object deleteByIds(@NotNull List<String> ids, @NotNull Continuation<? super Unit> $completion);
}
