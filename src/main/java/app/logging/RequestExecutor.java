/*
 * Runs a request given two strings and a string map, and returns its ResponseStatus.
 */
package app.logging;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface RequestExecutor {
    @NotNull
    ResponseStatus execute(@NotNull String str, @NotNull String str2, @NotNull Map<String, String> map);
}
