package com.evsara.snsutils;

import android.app.Activity;

import com.drarelin.ngage.nGage;

/**
 * nGage plugin: joins the game to the nGage SDK (reached by name through callPluginMethod)
 */
public class AdHelperAppEngage extends SNSPluginBase {
	private static AdHelperAppEngage helper = null;

	public static AdHelperAppEngage getHelper() {
		if (helper == null)
			helper = new AdHelperAppEngage();
		return helper;
	};

	/**
	 * Starts the SDK in the game activity with the game key of the system settings.
	 */
	public void init(Activity act) {
		nGage.getInstance().onCreate(act, SNSConfigManager.getConfigManager().getSystemInfoValue("kNGageGameKey"));
	};

	// called by SNSGameHelperBase.showNGageIncentedInterstitialIfCan; the event name is the placement
	public void showInterstitial(String eventName) {
		nGage.getInstance().showIncentedInterstitial(eventName);
	};

	/**
	 * True when back closed an interstitial.
	 */
	public boolean onBackPressed() {
		return nGage.getInstance().onBackPressed();
	};
}
