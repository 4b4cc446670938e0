/*
 * encrypt draws a fresh random 16-byte IV on each call, so the same text and key give a different
 * result every time. decrypt splits the first 16 bytes off as that IV and decrypts the rest. Both
 * methods return null for null input. Both throw when the key is not exactly 16 bytes in UTF-8, so
 * a 16-character key with non-ASCII characters is rejected.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128（CBC/PKCS5Padding）加解密。key 为 16 个字符；密文是随机 IV 加密文再 Base64，可存进文本列。
 */
public class AesEncrypt {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LEN = 16;

	public static String encrypt(String key, String text) throws Exception {
		if (text == null) {
			return null;
		}
		byte[] iv = new byte[IV_LEN];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
		byte[] enc = cipher.doFinal(text.getBytes("UTF-8"));
		// Output layout is the IV followed by the ciphertext. A 5-byte text pads to one 16-byte
		// block, giving 32 bytes, or 44 Base64 characters.
		byte[] out = new byte[IV_LEN + enc.length];
		System.arraycopy(iv, 0, out, 0, IV_LEN);
		System.arraycopy(enc, 0, out, IV_LEN, enc.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decrypt(String key, String encrypted) throws Exception {
		if (encrypted == null) {
			return null;
		}
		byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
		// Anything of 16 bytes or fewer holds at most the IV and no cipher block, so it is
		// rejected before the Cipher is built.
		if (data.length <= IV_LEN) {
			throw new IllegalArgumentException("encrypted text too short");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(data, 0, IV_LEN));
		return new String(cipher.doFinal(data, IV_LEN, data.length - IV_LEN), "UTF-8");
	}

	private static SecretKeySpec keySpec(String key) throws Exception {
		byte[] raw = key.getBytes("UTF-8");
		// The byte count is checked, not the character count, because AES-128 needs exactly 16 key
		// bytes.
		if (raw.length != 16) {
			throw new IllegalArgumentException("AES key must be 16 bytes");
		}
		return new SecretKeySpec(raw, "AES");
	}
}
