/*
 * Callback for a two-sided dialog in which each side's handler receives a value of the same type
 * T.
 */
package com.md.yunread.app.service;

public interface UpdateDialogCallback<T> {
    void onLeftCallback(T t);
    void onRightCallback(T t);
}
