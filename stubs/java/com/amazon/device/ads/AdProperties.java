/*
 * Stand-in for Amazon Mobile Ads' AdProperties (com.amazon.device.ads): the type of a loaded ad.
 */
package com.amazon.device.ads;

public class AdProperties {
	private final String adType;

	public AdProperties(String adType) {
		this.adType = adType;
	}

	public String getAdType() {
		return adType;
	}
}
