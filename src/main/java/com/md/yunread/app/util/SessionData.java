/*
 * Lazily created singleton that reads the session id from the Reader singleton on every call, so
 * it follows token changes such as a new login. Only the application context is stored.
 */
package com.md.yunread.app.util;

import android.content.Context;

import com.md.yunread.app.model.Reader;

/**
 * 会话信息: the session id is the logged-in reader's token.
 */
public class SessionData {
	private static SessionData sessionData;
	private Context context;

	private SessionData(Context context) {
		this.context = context;
	}

	public static SessionData getInstance(Context context) {
		if (sessionData == null) {
			sessionData = new SessionData(context.getApplicationContext());
		}
		return sessionData;
	}

	public String getSid() {
		return Reader.getInstance(context).getToken();
	}
}
