/*
 * Both directions share one path: encrypt and decrypt pass their opmode to doFinal, which builds a
 * fresh Cipher on every call and reports any security failure as InvalidKeyException.
 */
package com.mivino.util;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 登录挑战应答的加解密：AES/ECB，不填充，密钥为密码MD5的32个十六进制字符（AES-256）。
 * 数据长度须为16的倍数（挑战值为32字节）。
 */
public class CipherUtil {

	public static final String DEFAULT_MODE = "AES/ECB/NoPadding";

	public static String getDefaultMode() {
		return DEFAULT_MODE;
	}

	/**
	 * 用key解密data
	 */
	public static byte[] decrypt(byte[] key, byte[] data, String mode) throws InvalidKeyException {
		return doFinal(Cipher.DECRYPT_MODE, key, data, mode);
	}

	/**
	 * 用key加密data
	 */
	public static byte[] encrypt(byte[] data, byte[] key, String mode) throws InvalidKeyException {
		// Argument order differs from decrypt: data comes first, then key.
		return doFinal(Cipher.ENCRYPT_MODE, key, data, mode);
	}

	private static byte[] doFinal(int opmode, byte[] key, byte[] data, String mode) throws InvalidKeyException {
		try {
			Cipher cipher = Cipher.getInstance(mode);
			// The key algorithm is the transformation's first part, so AES/ECB/NoPadding gives an
			// AES key.
			cipher.init(opmode, new SecretKeySpec(key, mode.split("/")[0]));
			return cipher.doFinal(data);
		} catch (InvalidKeyException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			InvalidKeyException ike = new InvalidKeyException(e.getMessage());
			ike.initCause(e);
			throw ike;
		}
	}
}
