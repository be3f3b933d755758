/*
 * Callback interface that reports a single integer back-state value.
 */
package com.md.yunread.app.service;

public interface BookCallback {
    void onCallback(int backState);
}
