package com.evsara.snsutils;

import org.json.JSONArray;

/**
 * Keeps the player's Facebook friends (loaded at log-in) for requests to many friends.
 */
public class SNSFriendMultiReqsHelper implements SNSFacebookFriendListener {
	private static SNSFriendMultiReqsHelper _helper = null;
	public static SNSFriendMultiReqsHelper getHelper(){
		if(_helper == null)
			_helper = new SNSFriendMultiReqsHelper();
		return _helper;
	}
	
	private JSONArray friends = null;
	
	@Override
	public void onFacebookGetFrds(JSONArray list){
		if(list != null)
			friends = list;
		SNSConfigManager.getConfigManager().logErrorInfo("FB friends for requests: " + (list == null ? "failed" : list.length()));
	}
}
