package com.evsara.snsutils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Social (Facebook / Kakao) callbacks of the game (SNSConfigManager.getSNSFacebookListener()).
 */
public interface SNSFacebookListener {
	void onReceivedFrdRequest(String fid, String type);
	void addFBMessage(String msgid, String uid, String data, String message, String name);
	void clearFBMessage();
	void setGameDataFB(String fbdata);
	void setUserProfile(String name, String gender, String locale);
	void setUserProfile(String fid, String name, String gender, String locale);
	void addKakaoFriend(String uid, String name, int block, int installed);
	void removeAllKakaoFriend();
	void setFbPlayerInfo(String fbid, String fbname);
	void kakaoLogoutFinishedFile();
	int getKakaoInviteCount();
	int getKakaoMessageStampNative();
	void showFaceBookInviteFriendsList(String title, ArrayList<HashMap<String, Object>> itemslist,
			SNSFBFriendListListener callback, Object userObj);
	int getUserIcon();
	String getUID();
	String getUserName();
	void requestFriendDataFromMainScene();
}
