/*
 * Compares two File objects by File.lastModified so that a sort puts older files first, returning
 * -1, 0 or 1 rather than a difference, so no long is narrowed to int. Along the way it rewrites
 * LogFileStore.opaqueCounter and opaqueState, static fields that every comparison shares.
 */
package app.log;

import java.io.File;
import java.util.Comparator;

//  negative number = file1 is older than file2
//  zero            = file1 is the same as file2
//  positive number = file1 is newer than file2

public final class LastModifiedComparator implements Comparator {
    public static final LastModifiedComparator INSTANCE = new LastModifiedComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        File file1 = (File) o1;
        File file2 = (File) o2;
        int i = LogFileStore.opaqueCounter + 33;
        LogFileStore.opaqueState = i % 128;
        int i1 = i % 2;
        // lastModified returns 0 for a file that does not exist or cannot be read, so such files
        // sort as oldest.
        long lastModified1 = file1.lastModified();
        long lastModified2 = file2.lastModified();
        // Stays 1 only when the first file is newer.
        int result = 1;
        if ((lastModified1 < lastModified2 ? 1 : 0) != 1) {
            if ((lastModified1 == lastModified2 ? 1 : 0) != 0) {
                int i3 = LogFileStore.opaqueState + 9;
                LogFileStore.opaqueCounter = i3 % 128;
                int i4 = i3 % 2;
                result = 0;
            }
        } else {
            int i3 = LogFileStore.opaqueState + 57;
            LogFileStore.opaqueCounter = i3 % 128;
            if ((i3 % 2 != 0 ? 34 : 69) == 34) {
                int i4 = 10 / 0;
            }
            result = -1;
        }
        int i3 = LogFileStore.opaqueCounter + 63;
        LogFileStore.opaqueState = i3 % 128;
        int i4 = i3 % 2;
        return result;
    }
}
