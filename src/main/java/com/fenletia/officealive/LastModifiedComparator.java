/*
 * Orders File objects by modification time, oldest first, for use with Arrays.sort; any non-File
 * argument fails with ClassCastException.
 */
package com.fenletia.officealive;

import java.io.File;
import java.util.Comparator;

public final class LastModifiedComparator implements Comparator {   //인터페이스 Comparator

    @Override
    public final int compare(Object object1, Object object2) {   //compare 함수 재정의
        File file1 = (File)object1;
        File file2 = (File)object2;

        return Long.compare(file1.lastModified(), file2.lastModified());
    }
}
