/*
 * Stand-in for Amazon Mobile Ads' AdTargetingOptions (com.amazon.device.ads): no targeting is set.
 */
package com.amazon.device.ads;

public class AdTargetingOptions {
}
