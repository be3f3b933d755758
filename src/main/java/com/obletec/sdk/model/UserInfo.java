/*
 * User record of three public string fields; callers read and assign them directly.
 */
package com.obletec.sdk.model;

import com.obletec.bplusc.presenter.model.SerializableObject;

/**
 * SDK用户信息, 以对象形式保存在Preference中
 */
public class UserInfo extends SerializableObject {

	private static final long serialVersionUID = 1L;

	public String uid;

	public String account;

	public String nickname;
}
