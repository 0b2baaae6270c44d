/*
 * Fetches one interstitial ad for a custom text from the server, copies the JSON reply into the
 * host SDK's interstitial fields, shows the ad and reports the outcome to the interstitial
 * listener if one is set. The host's requestRunning flag makes a task that finds it set return
 * without doing anything. The flag is cleared on every path that entered the request, including
 * exceptions. A reply carrying a "prompt" key is treated as a refusal, and its text goes to the
 * listener instead of an ad being shown.
 */
package com.drarelin.ngage;

import android.net.Uri;

import org.json.JSONObject;

final class CustomTextTask implements Runnable {
    CustomTextTask(ApiClient host, String customText, String action) {
        this.host = host;
        this.customText = customText;
        this.action = action;
    }

    @Override
    public final void run() {
        // Skip when another request is already running
        if (!this.host.requestRunning) {
            // Set before any network work. The normal path and the catch block both set it back to
            // false so later tasks can run.
            this.host.requestRunning = true;
            try {
                this.host.sdk.interstitial.reset();
                String portraitPath;
                // A screen at least as wide as it is tall selects /portrait/0, for example 1280 by
                // 720 or a square. Only a taller-than-wide screen selects /portrait/1.
                if (this.host.sdk.interstitial.screenWidth >= this.host.sdk.interstitial.screenHeight)
                    portraitPath = "/portrait/0";
                else
                    portraitPath = "/portrait/1";
                // Uri.encode percent-escapes the text so spaces or slashes cannot break the path;
                // "a b" becomes "a%20b".
                String url = this.host.getBaseUrl() + "/custom_text/" + Uri.encode(this.customText) + portraitPath;
                // A reply missing "result", or missing any key read below with getString or
                // getInt, throws JSONException and ends in the catch block with a false listener
                // call.
                JSONObject result = new JSONObject(this.host.request(this.action, url)).getJSONObject("result");
                if (!result.has("prompt")) {
                    this.host.sdk.interstitial.tapUrl = result.getString("tap_url");
                    this.host.sdk.interstitial.googlePlayUrl = result.getString("google_play_url");
                    this.host.sdk.interstitial.useFullPageImage = result.getInt("use_full_page_img");
                    this.host.sdk.interstitial.ignoreClose = result.getInt("x_ignore");
                    // In full-page mode only the full-screen image URL is read; the text, color
                    // and button fields are not assigned here.
                    if (this.host.sdk.interstitial.useFullPageImage == 1)
                    	this.host.sdk.interstitial.imageUrl = result.getString("app_img_full_screen_url");
                    else
                    {
                    	this.host.sdk.interstitial.imageUrl = result.getString("app_img_url");
                    	this.host.sdk.interstitial.advertiserAppName = result.getString("advertiser_app_name");
                    	this.host.sdk.interstitial.text = result.getString("text");
                    	this.host.sdk.interstitial.headerText = result.getString("text_app_header");
                    	this.host.sdk.interstitial.downloadButtonText = result.getString("download_btn");
                    	this.host.sdk.interstitial.backgroundColor = result.getInt("bgcolor");
                    	this.host.sdk.interstitial.stripeColor = result.getInt("stripecolor");
                    	this.host.sdk.interstitial.textColor = result.getInt("text_color");
    					this.host.sdk.interstitial.buttonText1 = result.optString("button_text1", "");
    					this.host.sdk.interstitial.buttonText2 = result.optString("button_text2", "");
                    }
    				// The ad is shown straight away and success is reported only
    				// after show() returns.
                    this.host.sdk.interstitial.show();

                    if(this.host.sdk.interstitialListener != null)
                    	this.host.sdk.interstitialListener.nGageInterstitial(true, "Interstitial Displayed.");
                }
                else {
                	if(this.host.sdk.interstitialListener != null)
                	{
                        // 406 is tested before 407, so a prompt containing both gets the
                        // no-inventory text. For example, prompt "406" yields "Error:406. No ad
                        // inventory currently available.".
                        if(result.getString("prompt").contains("406"))
                        	this.host.sdk.interstitialListener.nGageInterstitial(false,"Error:" + result.getString("prompt") + ". No ad inventory currently available.");
                        else if(result.getString("prompt").contains("407"))
                        	this.host.sdk.interstitialListener.nGageInterstitial(false,"Error:" + result.getString("prompt") + ". All the ad inventory has been installed.");
                        else
                        	this.host.sdk.interstitialListener.nGageInterstitial(false,"Error:" + result.getString("prompt"));
                	}
    			}
    			this.host.requestRunning = false;
            } catch (Exception e) {
                this.host.requestRunning = false;
    			e.printStackTrace();
                if(this.host.sdk.interstitialListener != null)
                	this.host.sdk.interstitialListener.nGageInterstitial(false, e.getMessage());
            }
        }
    }

    private final String action;
    private final String customText;
    final ApiClient host;

}
