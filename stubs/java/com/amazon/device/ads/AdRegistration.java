/*
 * Stand-in for Amazon Mobile Ads' AdRegistration (com.amazon.device.ads): keeps the app key and the
 * logging/testing switches in memory.
 */
package com.amazon.device.ads;

public class AdRegistration {
	public static String appKey;
	public static boolean logging, testing;

	public static void enableLogging(boolean enable) {
		logging = enable;
	}

	public static void enableTesting(boolean enable) {
		testing = enable;
	}

	public static void setAppKey(String key) throws IllegalArgumentException {
		if (key == null || key.length() == 0)
			throw new IllegalArgumentException("app key is empty");
		appKey = key;
	}
}
