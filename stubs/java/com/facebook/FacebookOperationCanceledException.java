/*
 * Stand-in for the Facebook SDK 3.x FacebookOperationCanceledException (user closed a dialog or the log-in).
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
