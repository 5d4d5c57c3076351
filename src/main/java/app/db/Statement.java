/*
 * Closeable target for binding arguments by position. bindDouble takes the value before the index,
 * unlike the other bind methods.
 */
package app.db;

import java.io.Closeable;

import org.jetbrains.annotations.NotNull;

public interface Statement extends Closeable {

  void bindNull(int index);

  void bindString(int index, @NotNull String value);

  void bindLong(int index, long value);

  void bindDouble(double value, int index);

  void bindBlob(int index, @NotNull byte[] value);

}
