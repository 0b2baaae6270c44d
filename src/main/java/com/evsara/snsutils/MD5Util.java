/*
 * Hashes text, taken as UTF-8 bytes, with MD5 and writes digests as hex.
 */
package com.evsara.snsutils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex.
 */
public class MD5Util {
	public static String getMD5String(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return bufferToHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String bufferToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Writes two digits per byte, high nibble first; the 0xf mask drops sign extension, so
			// byte -1 gives "ff", and a 16-byte MD5 digest gives 32 characters.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
