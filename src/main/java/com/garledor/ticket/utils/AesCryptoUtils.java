/*
 * Single static helper. The key string's UTF-8 bytes must be a valid AES key length of 16, 24 or
 * 32 bytes, or init throws and the caller gets the empty-string result.
 */
package com.garledor.ticket.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCryptoUtils {

	// AES/ECB/PKCS5Padding with the key's UTF-8 bytes, URL-safe Base64; "" on error
	public static String aesEncData(String data, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
			byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
			return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
