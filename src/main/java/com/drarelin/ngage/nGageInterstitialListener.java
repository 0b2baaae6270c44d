package com.drarelin.ngage;

/**
 * Host callback with the outcome of an interstitial request; called on a worker thread.
 */
public interface nGageInterstitialListener
{
	void nGageInterstitial(boolean success, String message);
}
