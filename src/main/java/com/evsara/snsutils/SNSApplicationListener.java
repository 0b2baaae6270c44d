package com.evsara.snsutils;

/**
 * Application and session callbacks of the game (SNSServerHelper's app delegate).
 */
public interface SNSApplicationListener {
	void startGameScene();
	String getGoogleLicenseKey();
	int getServerKey();
	String getLanguageCode();
	void startMainActivity();
	void onGameCenterSignIn(String userName);
	String getResolutionDir();
}
