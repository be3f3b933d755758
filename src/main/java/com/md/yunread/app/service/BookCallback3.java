/*
 * Callback interface that hands a single BookInfo to its listener.
 */
package com.md.yunread.app.service;

import com.md.yunread.app.model.BookInfo;

public interface BookCallback3 {
    void onCallback(BookInfo bookInfo);
}
