/*
 * Callback interface that reports a success flag and a book name string.
 */
package com.md.yunread.app.service;

public interface BookInfoCYCallback {

    void onCallCYback(boolean isSucess, String bookName);

}
