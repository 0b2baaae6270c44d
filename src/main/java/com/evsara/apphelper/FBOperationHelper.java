package com.evsara.apphelper;

import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSFacebookFriendListener;
import com.evsara.snsutils.SNSFacebookHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facebook operations for the native game.
 */
public class FBOperationHelper {
	private static FBOperationHelper _helper = null;
	public static FBOperationHelper getHelper(){
		if(_helper == null)
			_helper = new FBOperationHelper();
		return _helper;
	}
	
	// friends that can get a gift today -> native: {"name":"canSendGiftFriends","friends":[...]} (UI thread)
	public void getCanSendGiftFriends(){
		// the cached friends, else the ones loaded from Facebook
		SNSFacebookHelper.getHelper().getAllFriends(new SNSFacebookFriendListener(){
			@Override
			public void onFacebookGetFrds(JSONArray friends){
				postCanSendGiftFriends(friends);
			}
		});
	}
	
	// installed friends not yet sent a gift today (the daily gift picker's rule)
	void postCanSendGiftFriends(JSONArray friends){
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		SNSFacebookHelper fb = SNSFacebookHelper.getHelper();
		JSONArray result = new JSONArray();
		if(friends != null && mgr.getNSDefaultInt("kAllFBFriendInvitedDate") != mgr.getTodayDate()){
			fb.loadSelectedFriends();
			for(int i = 0; i < friends.length(); i++){
				JSONObject friend = friends.optJSONObject(i);
				if(friend != null && friend.optBoolean("installed") && !fb.isFriendSelected(friend.optString("id")))
					result.put(friend);
			}
		}
		JSONObject msg = new JSONObject();
		try {
			msg.put("name", "canSendGiftFriends");
			msg.put("friends", result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mgr.getGameDataListener().postNotificationTo2dx(msg.toString());
	}
}
