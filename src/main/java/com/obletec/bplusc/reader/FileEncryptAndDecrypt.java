/*
 * Converts byte arrays to cipher text and back with AES or DES through the standard javax.crypto
 * API. Every method returns null instead of throwing when a cipher step fails. The DES pair, which
 * DownloadChapterUtil uses, gets its key through fixPassword. Both directions must build the same
 * key and cipher settings for decryption to succeed.
 */
package com.obletec.bplusc.reader;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class FileEncryptAndDecrypt {
	public static byte[] aesEncrypt(byte[] byteContent, String password){
		try {
			KeyGenerator keygen = KeyGenerator.getInstance("AES");
		    // The 128-bit key comes from a KeyGenerator seeded by a SecureRandom built from the
		    // password bytes. Plain "AES" uses the provider's default mode and padding, and
		    // aesDecrypt builds the cipher the same way.
		    keygen.init(128, new SecureRandom(password.getBytes()));
		    SecretKey original_key = keygen.generateKey() ;
		    byte [] raw = original_key.getEncoded() ;
		    SecretKey key = new SecretKeySpec(raw, "AES") ;
		    Cipher cipher = Cipher.getInstance("AES");//算法/模式/补码方式
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] result = cipher.doFinal(byteContent);
            return result;

        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
	}
	
	public static byte[] aesDecrypt(byte[] byteContent, String password) {
		try {
			KeyGenerator keygen = KeyGenerator.getInstance("AES");
		    keygen.init(128, new SecureRandom(password.getBytes()));
		    SecretKey original_key = keygen.generateKey() ;
		    byte [] raw = original_key.getEncoded() ;
		    SecretKey key = new SecretKeySpec(raw, "AES") ;
		    Cipher cipher = Cipher.getInstance("AES");//算法/模式/补码方式
		    cipher.init(Cipher.DECRYPT_MODE, key);
		    byte[] result = cipher.doFinal(byteContent);
            return result;
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
	}
	
	public static byte[] desEncrypt(byte[] byteContent, String key) {
		byte[] result = null;
        try {
            key = fixPassword(key);

            SecureRandom random = new SecureRandom();

            // DESKeySpec uses only the first 8 bytes of the array and throws if there are fewer.
            // The Throwable catch turns that into a null result.
            DESKeySpec desKey = new DESKeySpec(key.getBytes());
            // 创建一个密匙工厂
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            // 加入密钥用密钥初始化Cipher对象
            Cipher cipher = Cipher.getInstance("DES");
            // The plain "DES" transformation takes the provider's default mode and padding, and
            // desDecrypt builds an identical cipher.
            cipher.init(Cipher.ENCRYPT_MODE, securekey, random);
            // 执行加密操作
            result = cipher.doFinal(byteContent);
        }
        catch (Throwable e) {
            e.printStackTrace();

        }
        return result;
    }
	
	
	public static byte[] desDecrypt(byte[] byteContent, String key) {
		byte[] result = null;
        try {
            key = fixPassword(key);

            SecureRandom random = new SecureRandom();
            // 创建一个DESKeySpec对象
            DESKeySpec desKey = new DESKeySpec(key.getBytes());
            // 创建一个密匙工厂
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // 将DESKeySpec对象转换成SecretKey对象
            SecretKey securekey = keyFactory.generateSecret(desKey);
            // Cipher对象实际完成解密操作
            Cipher cipher = Cipher.getInstance("DES");
            // 用密匙初始化Cipher对象
            cipher.init(Cipher.DECRYPT_MODE, securekey, random);
            // 现在，获取数据并解密
            result = cipher.doFinal(byteContent);

        }
        catch (Exception e) {
            // Bytes not produced with the same key, for example ones whose padding fails to check
            // out, end here and give null.
            e.printStackTrace();
        }
        return result;
    }
	
	private static String fixPassword(String key) {
        // Ignores its argument and returns one fixed string on every call, so every chapter shares
        // one DES key. Changing this string makes every existing cached chapter fail to decrypt.
        String password = "reader_password!";
        return password;
    }
}
