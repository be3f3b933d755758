/*
 * Starts a session by storing a fresh id and the start time in the belratix preferences. The id is
 * an MD5 of package name, current time and a random number. commit writes synchronously.
 */
package com.belratix.mandroid.handle;

import android.content.Context;

import com.belratix.mandroid.TObject;
import com.belratix.mandroid.tools.Md5;

/**
 * 会话处理
 */
public class SessionHandle extends TObject {

	/**
	 * 开始新会话：生成新的会话id并记录开始时间
	 */
	public static void renewSessionTime(Context ctx) {
		long now = System.currentTimeMillis();
		ctx.getSharedPreferences("belratix", Context.MODE_PRIVATE).edit()
				.putString("sess_id", Md5.md5(ctx.getPackageName() + now + Math.random()))
				.putLong("sess_tm", now).commit();
	}
}
