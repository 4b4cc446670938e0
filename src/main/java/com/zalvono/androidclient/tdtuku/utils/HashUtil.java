/*
 * Streams a file through a MessageDigest in 8 KB chunks and renders the digest as lowercase hex.
 */
package com.zalvono.androidclient.tdtuku.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件摘要（上传去重用）：十六进制小写文本。
 */
public class HashUtil {

	/** 文件的摘要，algorithm 如 "MD5"、"SHA-1" */
	public static String getHash(String path, String algorithm) throws IOException,
			NoSuchAlgorithmException {
		// An unknown algorithm throws before the file is opened.
		MessageDigest digest = MessageDigest.getInstance(algorithm);
		InputStream in = new FileInputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return toHex(digest.digest());
	}

	public static String getMD5(String path) throws IOException, NoSuchAlgorithmException {
		return getHash(path, "MD5");
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask drops the sign extension from the shift, so byte 0xF3 gives "f3" and 0x0A
			// gives "0a", always two digits per byte.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
