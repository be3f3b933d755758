/*
 * Callback interface that hands a single ShenFenInfo to its listener.
 */
package com.md.yunread.app.service;

import com.md.yunread.app.model.ShenFenInfo;

public interface ShenFenListCallback {
    void onCallback(ShenFenInfo shenFenInfo);
}
