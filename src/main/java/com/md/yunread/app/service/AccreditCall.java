/*
 * Callback interface that passes three integers, error, code and state, to one method.
 */
package com.md.yunread.app.service;

public interface AccreditCall {
    void onCallback(int error, int code, int state);
}
