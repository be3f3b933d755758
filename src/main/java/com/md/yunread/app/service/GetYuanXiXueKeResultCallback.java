/*
 * Callback interface that delivers a status, a YuanXiXueKeInfo list, nested child lists, and
 * arrays of child dep names and ids.
 */
package com.md.yunread.app.service;

import com.md.yunread.app.model.YuanXiXueKeInfo;

import java.util.List;

public interface GetYuanXiXueKeResultCallback {
    void onCallback(int status, List<YuanXiXueKeInfo> yuanXiXueKeInfoList, List<List<YuanXiXueKeInfo>> childList, String[] childDepNames,String[] childDepIds);
}
