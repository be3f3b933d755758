/*
 * Groups byte-level helpers used by the DRM code: Base64 decoding, GZIP inflation, AES-CBC
 * decryption, MD5 hashing and hex formatting. One instance is created lazily by getInstance. It
 * has no instance fields, so each method's result depends only on its arguments.
 */
package com.obletec.bplusc.drm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Algorithm {
	private static Algorithm mInstance;

	private Algorithm() {

	}

	public static Algorithm getInstance() {
		if (mInstance == null) {
			mInstance = new Algorithm();
		}
		return mInstance;
	}

	public byte[] base64Decode(String src) {
		try {
			// A null src throws NullPointerException at src.length(), before the decoder runs.
			return Base64.decode(src, 0, src.length());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when the decoder throws IOException. The caller then gets the raw bytes of
		// the input text instead of decoded data, and cannot tell the two apart.
		return src.getBytes();
	}

	// 解压缩
	public byte[] decompressGZipData(byte[] compressData) {
		byte[] buffer = new byte[512];
		GZIPInputStream gunzip = null;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try {
			// A null argument makes the ByteArrayInputStream constructor throw
			// NullPointerException, which is caught, so an empty array is returned. On corrupt
			// data the bytes inflated before the error are returned.
			gunzip = new GZIPInputStream(new ByteArrayInputStream(compressData));
			int n = 0;
			while ((n = gunzip.read(buffer)) != -1) {
				bout.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return bout.toByteArray();
	}

	// 解密
	public byte[] decrypt(byte[] IV, byte[] REKey, byte[] EncKey)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// AES accepts only 16-, 24- or 32-byte keys, and CBC needs a 16-byte IV. DRMService passes
		// a 16-byte MD5 digest, which makes this AES-128.
		SecretKeySpec sk = new SecretKeySpec(REKey, "AES");
		IvParameterSpec aps = new IvParameterSpec(IV);
		// The installed provider must recognise this transformation name, or
		// NoSuchAlgorithmException or NoSuchPaddingException reaches the caller. A wrong key
		// usually shows up as BadPaddingException from doFinal.
		Cipher cip = Cipher.getInstance("AES/CBC/PKCS7Padding");
		cip.init(Cipher.DECRYPT_MODE, sk, aps);
		return cip.doFinal(EncKey);

	}

	/**
	 * 编码得到MD5串的字节数组
	 * 
	 * @param out
	 * @return
	 */
	public byte[] encode(byte[] out) {
		// Produces the 16-byte MD5 digest of the input, Base64-encodes it, then returns that
		// text's bytes in the platform default charset.
		byte[] in = null;
		in = toMD5(out);
		String encode = Base64.encode(in, 0, in.length);
		return encode.getBytes();
	}

	/**
	 * 把字节数组转换成16进制字符串
	 * 
	 * @param bts
	 *            字节数组
	 * @return 16进制字符串
	 */
	public String strBin2Hex(byte[] bts) {
		String des = "";
		String tmp = null;
		for (int i = 0; i < bts.length; i++) {
			// The mask turns a signed byte into 0..255, and one-digit results get a leading zero.
			// Example: byte -1 gives "ff" and byte 10 gives "0a". Output is lowercase, two
			// characters per input byte.
			tmp = (Integer.toHexString(bts[i] & 0xFF));
			if (tmp.length() == 1) {
				des += "0";
			}
			des += tmp;
		}
		return des;
	}

	/**
	 * MD5
	 * 生成单向功能的HASH值.
	 * 
	 * @param out
	 *            要计算 HASH 值的字节数组。
	 * @return byte[] 计算出来的 HASH 值的字节数组。
	 */
	public byte[] toMD5(byte[] out) {
		MessageDigest md5 = null;
		try {
			// The checked NoSuchAlgorithmException is rethrown unchecked, so callers need no
			// catch. A digest is always 16 bytes.
			md5 = MessageDigest.getInstance("MD5");
			md5.reset();
		} catch (NoSuchAlgorithmException ex) {
			throw new RuntimeException(ex);
		}
		return md5.digest(out);
	}

}
