package com.evsara.snsutils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Uploads the exported save to the Facebook account through the FB token link
 * (kFacebookRequestLink + "user/syncdata"), when the game syncs through Facebook (config param 6).
 */
public class SNSSynchGameDataFBRequest {
	public void start(){
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		String token = mgr.getNSDefaultValue("kFBUserToken");
		String link = mgr.getSystemInfoValue("kFacebookRequestLink");
		if(token == null || link == null || mgr.getGameDataListener() == null){
			mgr.logErrorInfo("synch game data: no FB token yet");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("data", mgr.getGameDataListener().exportToString());
		SNSHttpHelper.post(link + "user/syncdata", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				SNSConfigManager.getConfigManager().logErrorInfo("synch game data: " + content);
			}
			@Override
			public void onFailure(Throwable e, String content) {
				SNSConfigManager.getConfigManager().logErrorInfo("synch game data failed: " + content);
			}
		});
	}
}
