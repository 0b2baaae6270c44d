/*
 * Shared-instance wrapper around an Amazon AdLayout banner. init attaches the view to an activity
 * and registers the app key read from config. showOfferWall loads an ad and shows it for ten
 * seconds. initSession records whether the key was accepted and gates showOfferWall. The listener
 * callbacks only log.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;

/**
 * amazon offerwall Class
 */
public class SNSAmazonAdsHelper extends SNSPluginBase implements AdListener
{	
	/**
	   The adView is our view instance.
	   We will keep the instance here so that we can destroy it and reference it, if necessary.
	 */
	private AdLayout adView;
	/**
	 * True only after setAppKey returned without throwing; false before init.
	 */
	private boolean initSession = false;
	private static final String LOG_TAG = "AmazonAds";
	private static SNSAmazonAdsHelper helper = null;
	private static String APP_KEY="";

	public static SNSAmazonAdsHelper getHelper() 
	{
		if(helper==null)
			helper = new SNSAmazonAdsHelper();
		return helper;
	};
	
	public void init(Activity act)
	{
		// To capture AdEvents see the delegate methods in this class
		APP_KEY = SNSConfigManager.getConfigManager().getSystemInfoValue("kAmazonAdsAppKey");
		AdRegistration.enableLogging(false);
		AdRegistration.enableTesting(false);
		// The view is created and added before the key is set, so it stays in the layout even if
		// setAppKey throws.
		adView = new AdLayout(act);
		adView.setListener(this);
		
		// Full width, with the height wrapped to the ad content.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
		
		act.addContentView(adView, lp);
		try{
			AdRegistration.setAppKey(APP_KEY);
			initSession = true;
		}
		catch(Exception e){
			initSession = false;
			Log.e(LOG_TAG, "Exception thrown: " + e.toString());
		}
	}

	public void showOfferWall()
	{
		if(initSession)
		{
	       AdTargetingOptions adOptions = new AdTargetingOptions();
	       adView.loadAd(adOptions);
	       adView.setVisibility(View.VISIBLE);
	       // new Handler() binds to the calling thread's Looper, so the caller's thread needs one.
	       // Each call posts its own hide after 10000 ms, so a second show 5 s after the first is
	       // hidden by the first timer 5 s later.
	       final Handler handler = new Handler();
	        handler.postDelayed(new Runnable() {
	          @Override
	          public void run() {
	              adView.setVisibility(View.GONE);
	          }
	        }, 10000);
		}
	}
	
	/**
	 * Called when the Activity is being destroyed
	 */
	public void onDestroy() 
	{
		// Does nothing if init never created the view.
		if (adView != null)
			adView.destroy();
	};
	
	/**
	 * Implements AdListener to receive ad event callbacks
	 */
	@Override
	public void onAdCollapsed(AdLayout view) {
		Log.d(LOG_TAG, "Ad collapsed.");
	}

	@Override
	public void onAdFailedToLoad(AdLayout view, AdError error) {
		Log.w(LOG_TAG, "Ad failed to load. Code: " + error.getCode() + ", Message: " + error.getMessage());
	}
	
	@Override
	public void onAdLoaded(AdLayout view, AdProperties adProperties) {
	    Log.d(LOG_TAG, adProperties.getAdType().toString() + " Ad loaded successfully.");
	}
	
	@Override
	public void onAdExpanded(AdLayout view) {
		Log.d(LOG_TAG, "Ad expanded.");
	}
}
