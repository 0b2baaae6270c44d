/*
 * Encrypts and decrypts byte arrays with DES in CBC mode with PKCS5 padding; both directions go
 * through crypt, which builds a new cipher on each call.
 */
package com.evsara.snsutils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES/CBC/PKCS5Padding with an 8-byte key and iv.
 */
public class DESUtil {
	public static byte[] CBCEncrypt(byte[] data, byte[] key, byte[] iv) {
		return crypt(Cipher.ENCRYPT_MODE, data, key, iv);
	}

	public static byte[] CBCDecrypt(byte[] data, byte[] key, byte[] iv) {
		return crypt(Cipher.DECRYPT_MODE, data, key, iv);
	}

	private static byte[] crypt(int mode, byte[] data, byte[] key, byte[] iv) {
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
					new IvParameterSpec(iv));
			return cipher.doFinal(data);
		} catch (Exception e) {
			// Any failure becomes an unchecked IllegalArgumentException, for example a key shorter
			// than 8 bytes, an iv that is not 8 bytes long, or bad padding on decrypt.
			throw new IllegalArgumentException("DES failed", e);
		}
	}
}
