/*
 * Callback interface that delivers an integer status with a list of ShenFenInfo items.
 */
package com.md.yunread.app.service;

import com.md.yunread.app.model.ShenFenInfo;

import java.util.List;

public interface GetShenFenResultCallback {
    void onCallback(int status, List<ShenFenInfo> shenFenInfoList);
}
