package com.evsara.snsutils;

import org.json.JSONArray;

/** Facebook friends of the player (null on failure). */
public interface SNSFacebookFriendListener {
	void onFacebookGetFrds(JSONArray friends);
}
