/*
 * Stand-in for Amazon GameCircle's AmazonGamesStatus (com.amazon.ags.api): why the service is not ready.
 */
package com.amazon.ags.api;

public enum AmazonGamesStatus {
	CANNOT_BIND
}
