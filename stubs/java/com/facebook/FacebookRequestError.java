/*
 * Stand-in for the Facebook SDK 3.x FacebookRequestError: the error object of a Graph answer.
 */
package com.facebook;

public final class FacebookRequestError {
	private final int code;
	private final String type, message;

	FacebookRequestError(int code, String type, String message) {
		this.code = code;
		this.type = type;
		this.message = message;
	}

	@Override
	public String toString() {
		return "{HttpStatus: 400, errorCode: " + code + ", errorType: " + type + ", errorMessage: " + message + "}";
	}
}
