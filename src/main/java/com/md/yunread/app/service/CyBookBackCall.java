/*
 * Callback interface with one method, setCall, that takes a single boolean.
 */
package com.md.yunread.app.service;

public interface CyBookBackCall {
    void setCall(boolean isloadBook);
}
