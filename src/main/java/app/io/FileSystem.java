package app.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okio.Sink;
import okio.Source;

import org.jetbrains.annotations.NotNull;

/**
 * API to a file system.
 */
public interface FileSystem {

  @NotNull
  public static final SystemFileSystem SYSTEM = new SystemFileSystem();

  /**
   * Returns a source that reads from {@code file}.
   */
  @NotNull Source source(@NotNull File file) throws FileNotFoundException;

  /**
   * Returns a sink that writes to {@code file}.
   */
  @NotNull Sink sink(@NotNull File file) throws FileNotFoundException;

  @NotNull Sink appendingSink(@NotNull File file) throws FileNotFoundException;

  void delete(@NotNull File file) throws IOException;

  void deleteIfExists(@NotNull File file) throws IOException;

  /**
   * Returns the size of {@code file}.
   */
  long size(@NotNull File file);

  /**
   * Moves {@code source} to {@code target}.
   */
  void atomicMove(@NotNull File source, @NotNull File target) throws IOException;

  /**
   * Returns true if {@code file} exists.
   */
  boolean exists(@NotNull File file);
}
