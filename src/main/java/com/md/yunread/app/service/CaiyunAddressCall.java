/*
 * Callback interface with one method, isLoadAddress, that passes a single boolean.
 */
package com.md.yunread.app.service;

public interface CaiyunAddressCall {
    void isLoadAddress(boolean isLoad);
}
