package com.evsara.snsutils;

/**
 * Bridge to helpers of the native game library (libgame).
 */
public class SNSJNIHelper {
	private static SNSJNIHelper helper = null;

	public static SNSJNIHelper getHelper() {
		if (helper == null)
			helper = new SNSJNIHelper();
		return helper;
	}

	// hash of a text, computed by libgame (UnsatisfiedLinkError while it is not loaded)
	public native String getHashOfString(String str);
}
