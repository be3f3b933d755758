/*
 * Lazily created singleton around one private SharedPreferences file. Getters return the stored
 * value or the given default, and each setter writes a single key and waits for the commit to
 * finish.
 */
package com.md.yunread.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 首选项存取: one SharedPreferences file for the reader and app flags; each put is committed at once.
 */
public class PrefUtil {
	private static final String PREF_NAME = "yunread_pref";
	/**
	 * Created on the first getInstance call; later calls return it whatever context they pass.
	 */
	private static PrefUtil prefUtil;
	private SharedPreferences sp;

	private PrefUtil(Context context) {
		// Only the application context is kept, so holding the singleton never keeps an Activity
		// alive.
		sp = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * synchronized so that two threads calling at the same moment still get one instance.
	 */
	public static synchronized PrefUtil getInstance(Context context) {
		if (prefUtil == null) {
			prefUtil = new PrefUtil(context);
		}
		return prefUtil;
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// commit writes the value to disk before returning, so it is stored by the time the call
		// ends.
		sp.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
