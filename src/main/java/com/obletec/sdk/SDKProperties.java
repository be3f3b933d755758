/*
 * SDK access settings: client ID, client secret, redirect URI and channel code. Only getters
 * exist, and nothing in this class assigns the fields.
 */
package com.obletec.sdk;

import com.obletec.bplusc.presenter.model.SerializableObject;

/**
 * SDK接入参数, 以对象形式保存在Preference中
 */
public class SDKProperties extends SerializableObject {

	private static final long serialVersionUID = 1L;

	private String clientID;

	private String clientSecret;

	private String redirectUri;

	private String channelCode;

	public String getClientID() {
		return clientID;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public String getRedirectUri() {
		return redirectUri;
	}

	public String getChannelCode() {
		return channelCode;
	}
}
