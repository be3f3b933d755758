/*
 * Callback interface with one method that takes no arguments.
 */
package com.md.yunread.app.service;

public interface TipDialogCallback {
    void onCallback();
}
