/*
 * Declares a closeable SQL database handle with transaction control, raw execSQL, compiled
 * statements, and queries. Each query takes a Query, which supplies its SQL and binds its
 * arguments to a Statement, and may also take a CancellationSignal.
 */
package app.db;

import android.database.Cursor;
import android.database.SQLException;
import android.os.CancellationSignal;

import java.io.Closeable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Database extends Closeable {

  void beginTransaction();

  void beginTransactionNonExclusive();

  boolean inTransaction();

  void endTransaction();

  @NotNull Cursor query(@NotNull final Query query);

  boolean isReadOnly();

  boolean isOpen();

  void setTransactionSuccessful();

  void execSQL(@NotNull String sql) throws SQLException;

  @NotNull ExecutableStatement compileStatement(@NotNull final String sql);

  @NotNull Cursor queryWithSignal(@NotNull final Query query, @Nullable final CancellationSignal signal);

}
