/*
 * Stand-in for Amazon Mobile Ads' AdRegistration (com.amazon.device.ads): checks the app key; the
 * logging/testing switches do nothing.
 */
package com.amazon.device.ads;

public class AdRegistration {
	public static void enableLogging(boolean enable) {
	}

	public static void enableTesting(boolean enable) {
	}

	public static void setAppKey(String key) throws IllegalArgumentException {
		if (key == null || key.length() == 0)
			throw new IllegalArgumentException("app key is empty");
	}
}
