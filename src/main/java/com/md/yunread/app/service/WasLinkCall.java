/*
 * Callback that reports, as a boolean, whether a connection was made.
 */
package com.md.yunread.app.service;

/**
 * 是否连接的回调
 */
public interface WasLinkCall {
    void onCallback(boolean wasLink);
}
