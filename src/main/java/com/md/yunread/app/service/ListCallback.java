/*
 * Callback interface that hands a single BookSortInfo to its listener.
 */
package com.md.yunread.app.service;

import com.md.yunread.app.model.BookSortInfo;

public interface ListCallback {
    void onCallback(BookSortInfo bookSortInfo);
}
