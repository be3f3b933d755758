/*
 * Callback interface that passes a single integer return code to its listener.
 */
package com.md.yunread.app.service;

public interface ReturnCodeCallback {
    void onCallback(int returnCode);
}
