/*
 * Listener with separate no-argument methods for the left and right callbacks.
 */
package com.md.yunread.app.service;

public interface ConfirmDialogCallback {
    void onLeftCallback();

    void onRightCallback();
}
