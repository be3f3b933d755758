/*
 * Class checks for field mapping that treat each primitive and its wrapper alike. isNumber covers
 * short, int, long, float and double, but not byte or char.
 */
package com.dalroro.android.common.utils;

/**
 * 类型判断：基本类型与其包装类同样对待（数据库字段映射使用）
 */
public class TypeValidation {

	public static boolean isShort(Class<?> clazz) {
		return clazz == short.class || clazz == Short.class;
	}

	public static boolean isInteger(Class<?> clazz) {
		return clazz == int.class || clazz == Integer.class;
	}

	public static boolean isLong(Class<?> clazz) {
		return clazz == long.class || clazz == Long.class;
	}

	public static boolean isFloat(Class<?> clazz) {
		return clazz == float.class || clazz == Float.class;
	}

	public static boolean isDouble(Class<?> clazz) {
		return clazz == double.class || clazz == Double.class;
	}

	public static boolean isBlob(Class<?> clazz) {
		// Only the primitive byte array matches; Byte[] does not.
		return clazz == byte[].class;
	}

	public static boolean isString(Class<?> clazz) {
		return clazz == String.class;
	}

	public static boolean isNumber(Class<?> clazz) {
		return isShort(clazz) || isInteger(clazz) || isLong(clazz) || isFloat(clazz) || isDouble(clazz);
	}
}
