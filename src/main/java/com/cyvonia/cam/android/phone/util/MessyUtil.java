package com.cyvonia.cam.android.phone.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 保存到存储卡的设备信息的加密与解密（AES，密钥由key的MD5得到）
 */
public class MessyUtil {

	private static SecretKeySpec getKey(String key) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		return new SecretKeySpec(md.digest(key.getBytes("UTF-8")), "AES");
	}

	public static String encrypt(String key, String data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decrypt(String key, String data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, getKey(key));
		return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
	}
}
