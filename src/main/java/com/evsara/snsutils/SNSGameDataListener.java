package com.evsara.snsutils;

import android.os.Message;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Game data, save data, IAP and native bridge of the game (SNSConfigManager.getGameDataListener()).
 */
public interface SNSGameDataListener {
	JSONObject getIAPItems();
	ArrayList<String> getIAPItemIDList();
	String getIAPItemName(String itemID);
	int getIAPItemType(String itemName);
	boolean verifySaveData(String data);
	void loadConfigFiles();
	void loadSaveData();
	Object getExtraInfo(String key);
	int getExtraInfoInt(String key);
	void setExtraInfo(String key, Object val);
	void setExtraInfoInt(String key, int val);
	void addGameResource(int type, int count);
	int getGameResource(int type);
	int getIAPCoinCount(int money);
	int getIAPLeafCount(int money);
	void onAddFreeCoins(int coins);
	void onBuyIAPItem(String itemID, int amount, String tid);
	int getIAPItemCount(String itemID);
	void buyIapItemInfo(String iapItemID, String iapItemName);
	void buyIAPItem(String itemID);
	int getIAPItemPriceInt(String itemID);
	int getIAPItemLocalPriceInt(String itemID);
	String getIAPItemLocalPrice(String itemID);
	String getIAPItemPrice(String itemID);
	ArrayList<String> getStoredTransactionIDList();
	void onAddItem(String itemID, int count);
	void saveGame();
	JSONObject getCustomInfoForFacebookRanking();
	void onFacebookPublishFeedSuccess();
	String exportToString();
	boolean importFromString(String data);
	boolean saveToLocalFile(String saveStr);
	String exportToString1();
	void onFacebookLoginFinished();
	void onFacebookEachLoginFinished(boolean isSucceeded);
	boolean isGameLoaded();
	void onJoinVoiChannel(boolean result);
	void onVoiMuteStateChanged(boolean result);
	void onExitChannel(boolean result);
	void updateGooglePlayButtons(int flag);
	void showDialog(String title, String content);
	void postRequestNative(int type);
	String loadSaveFileData();
	boolean setGameDataStr(String data);
	int[] getKeyValuesFromSaveData(String saveStr);
	int getUID_placeholder_unused();
	int getTopFarmCurAPIVersion();
	int recordPurchaseEvents(String ipaId, String price, String tid);
	void purchaseAlipay(String itemID);
	String getGameConfigParam(int paramType);
	void onReceiveFBTicket(Message message);
	void updateWorldMapUI();
	void postNotificationTo2dx(String jsonData);
	int getWorldIndexNative();
	void updateUnlimitlifDataAndUI(int time, int now, String imgFile, String animName);
	void runOnGLThread(Runnable obj);
	void runOnUIThread(Runnable obj);
	String getSavedDataCasValueForType(int type);
	String getSavedDataKeyForType(int type);
}
