package com.evsara.snsutils;

/**
 * Base64 codec (standard alphabet, padded).
 */
public class Base64 {
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	// line breaks in the text are skipped
	public static byte[] decode(String text) {
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
