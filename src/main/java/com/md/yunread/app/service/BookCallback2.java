/*
 * Callback interface that reports an integer state together with a long result.
 */
package com.md.yunread.app.service;

public interface BookCallback2 {
    void onCallback(int backState, long res);
}
