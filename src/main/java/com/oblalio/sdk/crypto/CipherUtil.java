/*
 * Encrypts and decrypts UTF-8 text under a key string. Both directions build their cipher through
 * one helper, so the same key text always gives the same AES key, and text encrypted here decrypts
 * here with that key.
 */
package com.oblalio.sdk.crypto;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 128-bit key taken from the MD5 of the text key; the cipher text is Base64 without
 * line breaks.
 */
public class CipherUtil {

	/**
	 * An MD5 digest is always 16 bytes, so key text of any length becomes a valid 128-bit AES key.
	 */
	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(raw, "AES"));
		return cipher;
	}

	public static String encrypt(String key, String plain) throws Exception {
		byte[] enc = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8"));
		return Base64.encodeToString(enc, Base64.NO_WRAP);
	}

	public static String decrypt(String key, String cipherText) throws Exception {
		// Surrounding whitespace is trimmed before Base64 decoding; any failure in decoding or in
		// the padding check is thrown to the caller.
		byte[] dec = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText.trim(), Base64.NO_WRAP));
		return new String(dec, "UTF-8");
	}
}
