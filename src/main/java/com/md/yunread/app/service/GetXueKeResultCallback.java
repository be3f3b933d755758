/*
 * Callback interface that delivers a status, a XueKeInfo list and a names array.
 */
package com.md.yunread.app.service;

import com.md.yunread.app.model.XueKeInfo;

import java.util.List;

public interface GetXueKeResultCallback {
    void onCallback(int status, List<XueKeInfo> xueKeInfo,String[] names);
}
