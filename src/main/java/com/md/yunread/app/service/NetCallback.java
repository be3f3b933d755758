/*
 * The listener receives the response as one unparsed String and must parse it itself.
 */
package com.md.yunread.app.service;

/**
 * 网络访问回调函数
 *
 */
public interface NetCallback {
    void onCallback(String response);
}
