/*
 * Computes the MD5 digest of a byte array, or of a string's UTF-8 bytes, and formats the digest as
 * hex through HashUtil.toHex.
 */
package com.zalvono.androidclient.tdtuku.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，返回 32 位小写十六进制文本。
 */
public class MD5 {

	public static String md5String(byte[] data) {
		// A null input is hashed as zero bytes instead of failing; the string overload passes null
		// through to this point.
		if (data == null) {
			data = new byte[0];
		}
		try {
			return HashUtil.toHex(MessageDigest.getInstance("MD5").digest(data));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this case is turned into an unchecked error
			// instead of a checked one.
			throw new IllegalStateException(e);
		}
	}

	public static String md5String(String text) {
		try {
			return md5String(text == null ? null : text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
