/*
 * Callback interface that passes a single integer result to its listener.
 */
package com.md.yunread.app.service;

public interface ResultCallback {
    void onCallback(int result);
}
