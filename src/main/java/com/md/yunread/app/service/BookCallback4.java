/*
 * Callback interface that reports an integer status and book information as text.
 */
package com.md.yunread.app.service;

public interface BookCallback4 {
    void onCallback(int status,String bookinfo);
}
