/*
 * Stand-in for Amazon Mobile Ads' AdError (com.amazon.device.ads): code and message of a failed load.
 */
package com.amazon.device.ads;

public class AdError {
	private final String code, message;

	public AdError(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
