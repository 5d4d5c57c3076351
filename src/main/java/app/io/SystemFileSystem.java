package app.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okio.Okio;
import okio.Sink;
import okio.Source;

/**
 * FileSystem.SYSTEM: the device's own files through java.io.File.
 */
public final class SystemFileSystem implements FileSystem {

  @Override public Source source(File file) throws FileNotFoundException {
    return Okio.source(file);
  }

  /** Creates the missing parent folders, then opens the file for writing from the start. */
  @Override public Sink sink(File file) throws FileNotFoundException {
    try {
      return Okio.sink(file);
    } catch (FileNotFoundException e) {
      file.getParentFile().mkdirs();
      return Okio.sink(file);
    }
  }

  @Override public Sink appendingSink(File file) throws FileNotFoundException {
    try {
      return Okio.appendingSink(file);
    } catch (FileNotFoundException e) {
      file.getParentFile().mkdirs();
      return Okio.appendingSink(file);
    }
  }

  @Override public void delete(File file) throws IOException {
    if (!file.delete() && file.exists()) {
      throw new IOException("failed to delete " + file);
    }
  }

  @Override public void deleteIfExists(File file) throws IOException {
    if (file.exists()) {
      delete(file);
    }
  }

  @Override public long size(File file) {
    return file.length();
  }

  /** Replaces target: it is deleted first, since a rename onto an existing file fails on some systems. */
  @Override public void atomicMove(File source, File target) throws IOException {
    deleteIfExists(target);
    if (!source.renameTo(target)) {
      throw new IOException("failed to rename " + source + " to " + target);
    }
  }

  @Override public boolean exists(File file) {
    return file.exists();
  }
}
