/*
 * Token record with five public string fields and no logic; callers read and assign them directly.
 */
package com.obletec.sdk.model;

import com.obletec.bplusc.presenter.model.SerializableObject;

/**
 * SDK令牌信息, 以对象形式保存在Preference中
 */
public class TokenInfo extends SerializableObject {

	private static final long serialVersionUID = 1L;

	public String tokenid;

	public String expires_in;

	public String token_type;

	public String token_state;

	public String ext_uid;
}
