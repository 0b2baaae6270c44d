/*
 * Stand-in for Amazon GameCircle's AmazonGamesCallback (com.amazon.ags.api): result of initialize().
 */
package com.amazon.ags.api;

public interface AmazonGamesCallback {
	void onServiceReady(AmazonGamesClient amazonGamesClient);

	void onServiceNotReady(AmazonGamesStatus status);
}
