package com.md.yunread.app.service;

import com.md.yunread.app.model.UserInfo;

/**
 * 用户数据的回调
 */
public interface UserCall {
    /**
     * 获取到用户的基本数据
     * @param userInfo
     */
    void onCallback(UserInfo userInfo);
}
