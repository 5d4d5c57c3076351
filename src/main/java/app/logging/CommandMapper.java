/*
 * Maps one sequence of FieldTypes values to a new sequence of FieldTypes.
 */
package app.logging;

import org.jetbrains.annotations.NotNull;

public interface CommandMapper {
    @NotNull
    Iterable<FieldTypes> mapCommands(@NotNull Iterable<? extends FieldTypes> iterable);
}
