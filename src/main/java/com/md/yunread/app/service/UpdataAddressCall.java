/*
 * Callback interface that passes five strings: user name, phone, province, city and address.
 */
package com.md.yunread.app.service;

public interface UpdataAddressCall {
    void refreshData(String username, String userphone, String provence, String city, String address);
}
