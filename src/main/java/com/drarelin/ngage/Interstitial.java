/*
 * Holds the fields of one interstitial ad and puts its InterstitialView over the current
 * activity's content. reset clears the links and records the screen size before the fields are
 * filled; show builds a new view on the UI thread inside one reused container.
 */
package com.drarelin.ngage;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The interstitial ad that CustomTextTask fills; its InterstitialView shows it over the current
 * activity until it is tapped, closed or back is pressed.
 */
class Interstitial
{
	final nGage sdk;
	final RelativeLayout container;
	ViewGroup parent;
	InterstitialView view;
	boolean removed = true;
	int screenWidth, screenHeight;
	String tapUrl, googlePlayUrl, imageUrl;
	int useFullPageImage, ignoreClose;
	String advertiserAppName, text, headerText, downloadButtonText, buttonText1, buttonText2;
	int backgroundColor, stripeColor, textColor;
	
	Interstitial(nGage sdk)
	{
		this.sdk = sdk;
		container = new RelativeLayout(sdk.activity);
	}
	
	// clears the ad's links and takes the current screen size
	void reset()
	{
		tapUrl = googlePlayUrl = imageUrl = null;
		useFullPageImage = ignoreClose = 0;
		// Reads the current activity, so reset needs it set; InterstitialView sizes everything
		// from these values.
		DisplayMetrics dm = sdk.currentActivity.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
	
	void show()
	{
		final Activity activity = sdk.currentActivity;
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				view = new InterstitialView(Interstitial.this, activity);
				container.removeAllViews();
				container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				container.setClickable(true);
				// The container is attached only once; later shows just swap the view inside it.
				if (container.getParent() == null)
				{
					parent = (ViewGroup)activity.findViewById(android.R.id.content);
					parent.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				removed = false;
			}
		});
		// Set on the calling thread, before the posted UI work has run.
		sdk.interstitialShown = true;
	}
	
	void dismiss()
	{
		sdk.currentActivity.runOnUiThread(new InterstitialDismisser(this));
	}
}
