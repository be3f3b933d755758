package com.obletec.bplusc.httpservice.util;

import com.obletec.bplusc.drm.Base64;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.PhysicalStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with Base64 text. There are three key sources: the MD5 of mKey, a
 * seed-derived key from seedKey, or raw key bytes in encryptPassword. Text only decrypts with the
 * method that uses the same key source.
 */
public class AesEncryptReader {
	/** The actual key to encrypt/decrypt data */
	private static String mKey = BPlusCApp.getClientVersion() + BPlusCApp.getPassword();

	//解密程序
	public static String decrypt (String encryptedString) {
		// Any failure returns the empty string. A Base64 error is only logged, and doFinal then
		// fails on the null array.
		String decryptedStr = "";
		try {
			// to decode data using BASE64
			byte[] encryptedBase64Bytes = null;

			try {
				encryptedBase64Bytes = Base64.decode(encryptedString);
			} catch (IOException e) {
				e.printStackTrace();
			}

			byte[] tmpKey = toMD5(mKey);
			SecretKeySpec skeySpec = new SecretKeySpec(tmpKey, "AES");

			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			byte[] decrypted = cipher.doFinal(encryptedBase64Bytes);
			// Decoded with the default charset, matching getBytes in encrypt.
			decryptedStr = new String(decrypted);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return decryptedStr;		
	}

	/**
	 * Decrypts the Base64 string with a 128-bit AES key generated from the seed.
	 *
	 * @param encryptedBase64String
	 * @param seed
	 * @return
	 *         Output decrypted string, empty on failure
	 */
	public static String decrypt (String encryptedBase64String,byte[] seed) {
		
		String decryptedxmlResultString = null;

		try {
			// to decode data using BASE64
			byte[] encryptedBase64Bytes = null;
			encryptedBase64Bytes = Base64.decode(encryptedBase64String);
			
			byte[] Encoded = seedKey(seed);
			SecretKeySpec skeySpec = new SecretKeySpec(Encoded, "AES");
			
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			byte[] decrypted = null;
			decrypted = cipher.doFinal(encryptedBase64Bytes);

			decryptedxmlResultString = new String(decrypted);
		}
		catch (Exception e) {
			e.printStackTrace();
			decryptedxmlResultString = "";
		}

		return decryptedxmlResultString;
	}
	
	
	/**
	 * Decrypts the Base64 string with the MD5 digest of the given password as AES key.
	 *
	 * @param encryptedBase64String
	 * @param passwordMd5
	 * @return
	 *         Output decrypted string, empty on failure
	 */
	public static String decryptAesPassword (String encryptedBase64String, String passwordMd5) {
		String decryptedxmlResultString = "";

		try {
			// to decode data using BASE64
			byte[] encryptedBase64Bytes = null;

			try {
				encryptedBase64Bytes = Base64.decode(encryptedBase64String);
			} catch (IOException e) {
				e.printStackTrace();
			}

			byte[] tmpKey = toMD5(passwordMd5);
			SecretKeySpec skeySpec = new SecretKeySpec(tmpKey, "AES");

			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			byte[] decrypted = cipher.doFinal(encryptedBase64Bytes);
			decryptedxmlResultString = new String(decrypted);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return decryptedxmlResultString;
	}


	/**
	 * Encrypts the input String and generates base64 encrypted String.
	 * 
	 * @param inptTextString
	 *        The Input String to be encrypted with the MD5 digest of mKey as AES key
	 * @return
	 */
	public static String encrypt (String inptTextString) {
		// Stays null for null input or when doFinal fails.
		String encryptedBase64String = null;
		if (inptTextString != null) {
			byte[] tmpKey = toMD5(mKey);

			SecretKeySpec skeySpec = new SecretKeySpec(tmpKey, "AES");
			Cipher cipher = null;
			try {
				cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			}
			byte[] encryptedByteArr = null;
			try {
				encryptedByteArr = cipher.doFinal(inptTextString.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// encode data using BAS64
			if (encryptedByteArr != null) {
				encryptedBase64String = Base64.encode(encryptedByteArr, 0,
						encryptedByteArr.length);
			}
		}

		return encryptedBase64String;
	}

	/**
	 * Encrypts the input String and generates base64 encrypted String.
	 * @param inptTextString
	 *        The Input String to be encrypted with a 128-bit AES key generated from the seed
	 * @param seed
	 * @return
	 */
	public static String encrypt (String inptTextString,byte[] seed) {
		
		// Any failure, including null input, returns null.
		String encryptedBase64String = null;

		try {
			byte[] Encoded = seedKey(seed);
			SecretKeySpec skeySpec = new SecretKeySpec(Encoded, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			byte[] encryptedByteArr = null;
			encryptedByteArr = cipher.doFinal(inptTextString.getBytes());

			// encode data using BAS64
			encryptedBase64String = Base64.encode(encryptedByteArr, 0,encryptedByteArr.length);

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return encryptedBase64String;
	}

	/**
	 * tmpKey is used as is and must be 16, 24 or 32 bytes, or init throws and null is returned.
	 * decryptAesPassword keys with the MD5 of its string, so pass that digest here to round-trip.
	 */
	public static String encryptPassword (String inptTextString, byte[] tmpKey) {
		
		String encryptedBase64String = null;

		try {
			SecretKeySpec skeySpec = new SecretKeySpec(tmpKey, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			byte[] encryptedByteArr = null;
			encryptedByteArr = cipher.doFinal(inptTextString.getBytes());

			// encode data using BAS64
			encryptedBase64String = Base64.encode(encryptedByteArr, 0,encryptedByteArr.length);

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return encryptedBase64String;
	}	

	/**
	 * 删除缓存目录下的指定文件
	 * @param strDelFolder 要删除的文件名
	 * @return 参数非空时返回true
	 */
	public static boolean sysEncryptDelete(String[] strDelFolder){
		// True whenever the array is non-empty, even if no file existed or a delete failed. Names
		// are appended to the cache path with no separator added.
		boolean isSuc = false;
		NLog.i("AesEncryptReader", "Delete Begin");
		try {
			if(strDelFolder != null && strDelFolder.length > 0){
				File fPathC = new File(PhysicalStorage.getCachedFilePath());
				if(!fPathC.exists())
				{
					try {
						fPathC.mkdirs();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				for (int i = 0; i < strDelFolder.length; i++) {
					String strNPathC = PhysicalStorage.getCachedFilePath() + strDelFolder[i];
					File fDelC =new File(strNPathC);
					if(fDelC!=null && fDelC.exists()) {
						
						NLog.i("AesEncryptReader", "Delete File OK");
						try {
							fDelC.delete();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				isSuc = true;
			}
		} catch (Exception e) {
			NLog.i("AesEncryptReader", "Delete Exception");
			e.printStackTrace();
		}
		return isSuc;
				
	}
	
	/**
	 * 读取缓存目录下文件的第一行并解密
	 * @param fileName 文件名
	 * @param key 密钥种子
	 * @return 解密后的字符串
	 */
	public static String sysEncryptInput(String fileName, String key){
		// Returns "" when the file is missing, empty, or does not decrypt. Only the first line is
		// read; sysEncryptOutput writes no line break.
		String result = "";
		try{
		    // 打开文件		    
			String str = PhysicalStorage.getCachedFilePath() + fileName;
			File z_config = new File( str );
			if( z_config.exists() )
			{
				FileInputStream fInputStream = new FileInputStream( z_config );
				BufferedReader bufreader = new BufferedReader( new InputStreamReader( fInputStream, "UTF-8" ) );
				// 读取文件
				String tmpReadStr = bufreader.readLine();
				if( tmpReadStr != null ){
					result = decrypt(tmpReadStr, key.getBytes());
				}
				// 关闭文件
				bufreader.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * 加密字符串并写入缓存目录下的文件
	 * @param srcTempfile 要加密的字符串
	 * @param fileName 文件名
	 * @param key 密钥种子
	 * @return 是否成功
	 */
	public static boolean sysEncryptOutput(String srcTempfile, String fileName, String key){
		// Null or empty text returns false before any file is touched.
		boolean isSuc = true;
		try {
			
			if( srcTempfile == null ) return false;
			if( srcTempfile.length() <= 0 ) return false;
			String encryptString=encrypt(srcTempfile,key.getBytes());
			
			File fileFolder = new File(PhysicalStorage.getCachedFilePath());
			if( !fileFolder.exists() ) {
				fileFolder.mkdirs();
			}
			
			String strPathFILE = PhysicalStorage.getCachedFilePath() + fileName;
			File encryptRes = new File(strPathFILE);
    	    // The old file is removed and recreated, so the append-mode stream below writes into
    	    // an empty file and the content is replaced.
    	    if(encryptRes.exists()) {
    	    	encryptRes.delete();
    	    }
    	    encryptRes.createNewFile();
    	    
			FileOutputStream fout = new FileOutputStream(encryptRes, true);
			fout.write(encryptString.getBytes("utf-8"));
			try {
				fout.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
				
		}catch (Exception ex) {
			isSuc = false;
			ex.printStackTrace();
		}
		return isSuc;
	}

	
	/**
	 * Derives a key from the seed alone, so encrypt and decrypt must pass the same seed bytes to
	 * reach the same key. The seed is set before kgen.init draws random bytes. Both the generator
	 * path and the MD5 fallback yield 16 bytes, an AES-128 key.
	 */
	private static byte[] seedKey(byte[] seed) throws Exception {
		try {
			KeyGenerator kgen = KeyGenerator.getInstance("AES");
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
			sr.setSeed(seed);
			kgen.init(128, sr);
			return kgen.generateKey().getEncoded();
		} catch (NoSuchProviderException e) {
			// provider unavailable on this platform: use the MD5 digest of the seed
			return MessageDigest.getInstance("MD5").digest(seed);
		}
	}

	/**
	 * 计算字符串的MD5摘要
	 *
	 * @param inStr String 需要计算MD5的字符串
	 * @return byte[] MD5摘要，输入为null时返回null
	 */
	private static byte[]  toMD5(String inStr){
		MessageDigest md5 = null;
		byte[] byteArray = null;
		if( inStr != null ){
			try {
				md5 = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			byteArray = inStr.getBytes();
			return md5.digest(byteArray);
		} else {
			return null;
		}
	}

}
