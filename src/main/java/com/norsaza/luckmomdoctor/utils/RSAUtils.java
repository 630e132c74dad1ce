/*
 * Encrypts bytes with an RSA public key using PKCS#1 v1.5 padding in a single doFinal call.
 * loadPublicKey comes first: it turns a Base64 X.509 key string, with or without PEM header and
 * footer lines, into the PublicKey that encryptData takes.
 */
package com.norsaza.luckmomdoctor.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密工具：公钥加密（RSA/ECB/PKCS1Padding）
 */
public class RSAUtils {
	private static final String RSA = "RSA";
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	/**
	 * 从字符串中加载公钥
	 * 
	 * @param publicKeyStr
	 *            公钥（X.509，Base64编码，可带PEM首尾行）
	 * @return 公钥
	 * @throws Exception
	 *             公钥格式不正确
	 */
	public static PublicKey loadPublicKey(String publicKeyStr) throws Exception {
		// Strips the dash-delimited header and footer lines and all whitespace, so only the Base64
		// body is decoded.
		String lStrKey = publicKeyStr.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
		byte[] lKeyBytes = Base64.decode(lStrKey, Base64.DEFAULT);
		return KeyFactory.getInstance(RSA).generatePublic(new X509EncodedKeySpec(lKeyBytes));
	}

	/**
	 * 用公钥加密
	 * 
	 * @param data
	 *            需加密的数据
	 * @param publicKey
	 *            公钥
	 * @return 加密后的数据
	 * @throws Exception
	 *             加密失败
	 */
	public static byte[] encryptData(byte[] data, PublicKey publicKey) throws Exception {
		Cipher lCipher = Cipher.getInstance(TRANSFORMATION);
		lCipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// Encrypts a single block. With PKCS#1 padding, the input may be at most the key size in
		// bytes minus 11, e.g. 117 bytes for a 1024-bit key; longer data makes doFinal throw.
		return lCipher.doFinal(data);
	}
}
