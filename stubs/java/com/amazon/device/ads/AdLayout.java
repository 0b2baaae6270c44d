/*
 * Stand-in for Amazon Mobile Ads' AdLayout (com.amazon.device.ads): the banner view. loadAd reports
 * the ad loaded on the main looper.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdLayout extends View {
	private AdListener listener;
	private boolean destroyed = false;

	public AdLayout(Activity activity) {
		super(activity);
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean loadAd(AdTargetingOptions options) {
		if (destroyed)
			return false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null && !destroyed)
					listener.onAdLoaded(AdLayout.this, new AdProperties("IMAGE_BANNER"));
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
	}
}
