/*
 * Callback that delivers a list of XueKeInfo entries in a single call.
 */
package com.md.yunread.app.service;

import com.md.yunread.app.model.XueKeInfo;

import java.util.List;

/**
 * 学科数据的回调
 */
public interface XueKeListCallback {
    void onCallback(List<XueKeInfo> xueKeInfoList);
}
