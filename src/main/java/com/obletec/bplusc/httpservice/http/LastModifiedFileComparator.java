/*
 * Orders File objects by last-modified time, older first; the raw Comparator method casts both
 * arguments to File and delegates to the typed comparison.
 */
package com.obletec.bplusc.httpservice.http;

import java.io.File;
import java.util.Comparator;

/**
 * 文件最后修改时间比较类
 */
class LastModifiedFileComparator implements Comparator {
    public int compare(File f1, File f2) {
        boolean compareResult = ((f1.lastModified()) - (f2.lastModified())) < 0;
        return compareResult ? -1 : ((f1.lastModified() - f2.lastModified()) > 0 ? 1 : 0);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compare((File) o1, (File) o2);
    }
}
