/*
 * Pairs a DownloadData record with a shelf category code, which defaults to TYPE_DOWNLOAD.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.database.form.DownloadData;

public class BookItem {
    public static final int TYPE_RECENTREAD = 1;
    public static final int TYPE_BOOKMARK = 2;
    public static final int TYPE_DOWNLOAD = 3;
    public static final int TYPE_LOCAL = 4;
    public static final int TYPE_PRESET = 6;

    public DownloadData book;

    public int bookType = TYPE_DOWNLOAD;
}
