/*
 * Orders files by LogFileManager.getFileTimestamp in descending order, so a sort with it puts the
 * newest file first, and equal timestamps compare as 0.
 */
package com.tencent.mtt.log.internal.file;

import java.io.File;
import java.util.Comparator;

final class NewestFirstComparator implements Comparator {
    NewestFirstComparator() {
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return compareModified((File) obj, (File) obj2);
    }

    public int compareModified(File lhs, File rhs) {
        long lhsTime = LogFileManager.getFileTimestamp(lhs);
        long rhsTime = LogFileManager.getFileTimestamp(rhs);
        // A larger timestamp sorts earlier: 200 against 100 gives -1.
        if (lhsTime > rhsTime) {
            return -1;
        }
        if (lhsTime == rhsTime) {
            return 0;
        }
        return 1;
    }
}
