package com.evsara.snsutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Session with the game server (user id, session key, server time, remote config, remote item
 * files), save upload, popup offers and offer walls.
 */
public class SNSServerHelper {
	private static SNSServerHelper helper = null;
	private SNSApplicationListener appDelegate = null;
	private boolean isGameStarted = false;
	private int popupOfferIndex = 0;

	public static SNSServerHelper getHelper() {
		if (helper == null)
			helper = new SNSServerHelper();
		return helper;
	}

	public void setAppDelegate(SNSApplicationListener delegate) {
		appDelegate = delegate;
	}

	public boolean getIsGameStarted() {
		return isGameStarted;
	}

	/**
	 * Opens the session on a worker thread, then loads config and save data and starts the game
	 * scene on the UI thread. Without a reply the game starts with what is cached.
	 */
	public void initSession(Activity act) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				openSession();
				runOnUI(new Runnable() {
					@Override
					public void run() {
						SNSGameDataListener listener = SNSConfigManager.getConfigManager().getGameDataListener();
						if (listener != null) {
							listener.loadConfigFiles();
							listener.loadSaveData();
						}
						isGameStarted = true;
						if (appDelegate != null)
							appDelegate.startGameScene();
					}
				});
			}
		}).start();
	}

	/** Posts to session.php; returns true when an item file changed, false also when offline. */
	private boolean openSession() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		try {
			JSONObject reply = new JSONObject(request(mgr.getGameServerURL() + "session.php",
					form("uid", mgr.getCurrentUserID(), "udid", mgr.getLocalMacAddress(), "ver", mgr.getPackageVersion())));
			String uid = reply.optString("uid");
			if (uid.length() == 0)
				throw new IOException("no user id in session reply");
			mgr.setCurrentUserID(uid);
			mgr.setSessionKey(reply.optString("sessionKey"));
			mgr.setServerTime(reply.optLong("time"));
			JSONObject config = reply.optJSONObject("config");
			if (config != null)
				mgr.setRemoteConfig(config);
			return SNSLoadItemsRequest.getSNSLoadItemsRequest().loadItemFiles(reply.optJSONObject("itemFiles"));
		} catch (Exception e) {
			mgr.logErrorInfo("session not opened, using cached data: " + e);
			return false;
		}
	}

	/** Refreshes the session of a running game; changed item files are loaded again. */
	private void refreshSession() {
		if (!isGameStarted)
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (openSession())
					runOnUI(new Runnable() {
						@Override
						public void run() {
							SNSConfigManager.getConfigManager().getGameDataListener().loadConfigFiles();
							SNSLoadItemsRequest.getSNSLoadItemsRequest().configChanged();
						}
					});
			}
		}).start();
	}

	public void uploadSaveDataToServer() {
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		final String key = mgr.getSessionKey();
		final String data = mgr.getGameDataListener() == null ? null : mgr.getGameDataListener().exportToString();
		if (key == null || key.length() == 0 || data == null || data.length() == 0) {
			mgr.logErrorInfo("no session or no save data: save not uploaded");
			return;
		}
		final String uid = mgr.getCurrentUserID();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					request(mgr.getGameServerURL() + "saveUpload.php", form("uid", uid, "sessionKey", key, "data", data));
				} catch (Exception e) {
					mgr.logErrorInfo("save upload failed: " + e);
				}
			}
		}).start();
	}

	public void onApplicationGoesBackground() {
		uploadSaveDataToServer();
	}

	public void onApplicationGoesForground() {
		refreshSession();
	}

	public void onResume() {
		// nothing to do: the session is refreshed when the app comes back from the background
	}

	public void onDestroy() {
		isGameStarted = false;	// the ad view is released by SlotsCasinoBase
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Google billing answers through its own callback; nothing here waits for a result
		SNSConfigManager.getConfigManager().logErrorInfo("activity result " + requestCode + "/" + resultCode);
	}

	/** Shows the next offer of the config list kPopupOfferList that can be shown. */
	public void showPopupOffer() {
		String list = SNSConfigManager.getConfigManager().getConfigValue("kPopupOfferList");
		if (list == null || list.length() == 0)
			return;
		String[] types = list.split(",");
		for (int i = 0; i < types.length; i++) {
			if (showPopupOfferOfType(types[popupOfferIndex++ % types.length].trim()))
				return;
		}
	}

	public boolean showPopupOfferOfType(String type) {
		if ("engage".equals(type)) {
			SNSConfigManager.callPluginMethod("AdHelperAppEngage", "getHelper", "showInterstitial", type);
			return true;
		}
		if ("amazon".equals(type)) {
			SNSAmazonAdsHelper.getHelper().showOfferWall();
			return true;
		}
		SNSConfigManager.getConfigManager().logErrorInfo("no popup offer vendor in this build: " + type);
		return false;
	}

	public void showOfferWall(int type) {
		SNSConfigManager.getConfigManager().logErrorInfo("offer wall type " + type + ": Amazon");
		SNSAmazonAdsHelper.getHelper().showOfferWall();
	}

	public void getOfferWallScore(int type) {
		SNSConfigManager.getConfigManager().logErrorInfo("offer wall score of type " + type + ": no vendor in this build reports one");
	}

	static void runOnUI(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** URL-encoded form from name/value pairs (null values sent empty). */
	static String form(String... kv) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < kv.length; i += 2)
			sb.append(i == 0 ? "" : "&").append(URLEncoder.encode(kv[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(kv[i + 1] == null ? "" : kv[i + 1], "UTF-8"));
		return sb.toString();
	}

	/** HTTP request (POST when form is given, else GET); the reply body, IOException unless 200. */
	static String request(String url, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(15000);
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = c.getInputStream();
		try {
			return SNSFileUtil.readTextFromInputStream(in);
		} finally {
			in.close();
		}
	}
}
