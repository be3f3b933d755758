/*
 * Byte-order helpers for little-endian binary fields: getBytes reverses a whole array so that
 * BigInteger, which reads big-endian two's complement, can give the int or short value.
 */
package com.obletec.bplusc.reader.bookparser.util;

import java.math.BigInteger;

public class IntergerUtil {
	/**
	 * 
	 * 方法说明：小尾字节序转为大尾字节序
	 * 
	 * @return byte[]
	 */
	public static final byte[] getBytes(byte[] data) {
		// Returns a new reversed array and leaves the input unchanged.
		byte[] byteNumber = new byte[data.length];
		for (int i = 0, n = data.length; i < n; ++i)
			byteNumber[i] = data[n - i - 1];
		return byteNumber;
	}

	/**
	 * 
	 * 方法说明：取int型对应的值
	 * 
	 * @return int
	 */
	public static final int getInt(byte[] data) {
		// {0x01, 0x00} reverses to {0x00, 0x01}, giving 1. Only the low 32 bits survive intValue,
		// and an empty array makes BigInteger throw NumberFormatException.
		return (new BigInteger(getBytes(data))).intValue();
	}

	/**
	 * 
	 * 方法说明：高低位对调
	 * 
	 * @return byte[]
	 */
	public static final byte[] getReverseBytes(byte[] data) {
		int end = data.length;
		byte b;
		// Swaps each adjacent pair in place and returns the same array; with an odd length the
		// last swap indexes past the end.
		for (int i = 0; i < end; i += 2) {
			b = data[i];
			data[i] = data[i + 1];
			data[i + 1] = b;
		}

		return data;
	}

	/**
	 * 
	 * 方法说明：取short型对应数组中的值
	 * 
	 * @return short
	 */
	public static final short getShort(byte[] data) {
		return (new BigInteger(getBytes(data))).shortValue();
	}

	/**
	 * 
	 * 方法说明：int型转为long型
	 * 
	 * @return long
	 */
	public static final long int2long(int si) {
		long tmp = (long) si;
		// Shifting left and then unsigned right by 32 clears the sign-extended high half, so -1
		// becomes 4294967295.
		if (si < 0) {
			tmp <<= 32;
			tmp >>>= 32;
		}

		return tmp;
	}

	/**
	 * 
	 * 方法说明：数据高低位对调
	 * 
	 * @return void
	 */
	public static final void reverseBytes(byte[] data) {
		int end = data.length;
		byte b;
		for (int i = 0; i < end; i += 2) {
			b = data[i];
			data[i] = data[i + 1];
			data[i + 1] = b;
		}
	}
}
