/*
 * Callback interface that hands one Address object to its listener.
 */
package com.md.yunread.app.service;

import com.md.yunread.app.model.Address;

public interface AddressCallback {
    void callback(Address add);
}
