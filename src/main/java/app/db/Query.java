/*
 * Supplies SQL text and binds its own arguments onto a Statement.
 */
package app.db;

import org.jetbrains.annotations.NotNull;

public interface Query {

  @NotNull String getSql();

  void bindTo(@NotNull Statement statement);

}
