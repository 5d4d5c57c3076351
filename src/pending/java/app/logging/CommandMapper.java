package app.logging;

import org.jetbrains.annotations.NotNull;

public interface CommandMapper {
    @NotNull
    Iterable<ApduErrorCodes> mapCommands(@NotNull Iterable<? extends ApduErrorCodes> iterable);
}
