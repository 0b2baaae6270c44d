/*
 * Stand-in for the Facebook SDK 3.x LoggingBehavior (see Settings).
 */
package com.facebook;

public enum LoggingBehavior {
	REQUESTS
}
