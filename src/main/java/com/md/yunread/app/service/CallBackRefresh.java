/*
 * Callback interface that passes one integer position to its listener.
 */
package com.md.yunread.app.service;

public interface CallBackRefresh {
    public void onCallback(int position);
}
