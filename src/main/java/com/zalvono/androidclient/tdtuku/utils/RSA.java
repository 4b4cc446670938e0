/*
 * Decodes the Base64 key into PKCS#8 bytes and turns them into a PrivateKey. It then signs the
 * content's bytes in the given charset and returns the signature as one Base64 line with no
 * wrapping.
 */
package com.zalvono.androidclient.tdtuku.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA 签名(SHA1withRSA)。私钥为 Base64 编码的 PKCS#8。
 */
public class RSA {
	private static final String ALGORITHM = "RSA";
	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	/**
	 * @return Base64 签名; 私钥无效或签名失败时为 null
	 */
	public static String sign(String content, String privateKey, String charset) {
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey,
					Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(key);
			signature.update(content.getBytes(charset));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			MLog.e("RSA", "sign failed: " + e);
			return null;
		}
	}
}
