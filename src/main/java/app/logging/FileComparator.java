/*
 * Singleton comparator that casts both arguments to File and defers ordering to the comparator
 * from EncryptedFileLogger's companion; non-File arguments throw ClassCastException.
 */
package app.logging;

import java.io.File;
import java.util.Comparator;

final class FileComparator implements Comparator {
    public static final FileComparator INSTANCE = new FileComparator();

    public FileComparator() {
    }

    @Override
    public final int compare(Object first, Object second) {
        return EncryptedFileLogger.Companion.getFileComparator().compare((File) first, (File) second);
    }
}
