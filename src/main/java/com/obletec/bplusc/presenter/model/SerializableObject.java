/*
 * Persists one object per class in a private SharedPreferences file. The object is written as a
 * Java serialization byte stream, those bytes are mapped to a Latin-1 string, and that string is
 * URL-encoded; readObject reverses the steps. The key is the class's simple name, so saveObject,
 * readObject and clearObject address the same entry only when given the same class, and two
 * classes with the same simple name in different packages overwrite each other.
 */
package com.obletec.bplusc.presenter.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * @Description: 将Object对象保存至Preference
 */
public class SerializableObject implements Serializable {

	private static final long serialVersionUID = 5766158936238558535L;

	private static final String PREF_FILE_NAME = "obletec_sdk_info";

	/**
	 * 存储对象
	 * 
	 * @param obj
	 */
	public static void saveObject(Context context, Object obj) {
		// obj must not be null, since its class gives the key; if serialize fails, an empty string
		// is stored, which readObject later returns as null.
		String key = obj.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences(PREF_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, serialize(obj));
		editor.commit();
	}

	/**
	 * 读取对象
	 * 
	 * @param cls
	 * @return
	 */
	public static Object readObject(final Context context, Class cls) {
		String key = cls.getSimpleName();
		SharedPreferences sp = context.getSharedPreferences(PREF_FILE_NAME,
				Context.MODE_PRIVATE);
		// A missing key yields the empty default, which deSerialization maps to null; callers must
		// cast a non-null result.
		String serial = sp.getString(key, "");
		return deSerialization(serial);
	}

	/**
	 * 清除对象
	 * 
	 * @param context
	 * @param obj
	 */
	public static void clearObject(final Context context, Object obj) {
		String key = obj.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences(PREF_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		editor.commit();
	}

	/** 将对象进行编码串行化存储 */
	private static String serialize(Object obj) {
		if (obj == null) {
			return null;
		}
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		String serStr = "";
		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			// ISO-8859-1 maps each byte 0-255 to exactly one char, so the bytes survive the round
			// trip; URL encoding then turns them into printable ASCII for storage.
			serStr = baos.toString("ISO-8859-1");
			serStr = URLEncoder.encode(serStr, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return serStr;
	}

	/** 将字符串进行解码串行化读取 */
	private static Object deSerialization(String strBase64) {
		if (TextUtils.isEmpty(strBase64)) {
			return null;
		}
		Object obj = null;
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		try {
			strBase64 = URLDecoder.decode(strBase64, "UTF-8");
			// Encoding back through ISO-8859-1 restores the exact original bytes; a stream error
			// or an unknown class is caught and yields null.
			bais = new ByteArrayInputStream(strBase64.getBytes("ISO-8859-1"));
			ois = new ObjectInputStream(bais);
			obj = ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
				if (bais != null) {
					bais.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return obj;
	}

}
