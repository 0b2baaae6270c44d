/*
 * Shared singleton whose context must be set with setContext first, since most methods use it for
 * preferences, resources, files or dialogs. System settings load once from a raw JSON resource;
 * remote config, session and user defaults live in separate private preference files, and
 * configuration flags fall back from remote config to system settings. The clock is the device
 * clock plus an offset kept in memory. Dialogs and activity starts are posted to the UI thread,
 * and plugins are called by reflection.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.EditText;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Shared settings and services: system settings (res/raw/snssystemcofig), remote config from the game
 * server, user defaults, session and clock, save hashing, dialogs, mail and plugin calls.
 */
public class SNSConfigManager {
	public static int PLATFORM_CURRENT = 0;
	public static boolean AMAZON_GAMECIRCLE_USE = false;
	public static int DEVICE_KINDLE_HD_CURRENT = 0;
	public static boolean DEBUG_MODE = false;

	private static final String TAG = "SNSConfigManager";
	/**
	 * The separator and salt together define the save-data hash format read by
	 * verifySaveDataWithHash.
	 */
	private static final String HASH_SEP = "#md5#";
	private static final String HASH_SALT = "sns-save-data";
	private static SNSConfigManager manager = null;

	private Context context = null;
	private JSONObject systemInfo = null;
	/**
	 * Seconds added to the device clock; kept only in memory, so a new process starts at 0.
	 */
	private long timeOffset = 0;
	/**
	 * The input field of the latest showDialog; each call replaces it, or sets it to null when
	 * there is no input.
	 */
	private EditText dialogEdit = null;
	private SNSGameDataListener gameDataListener = null;
	private SNSFacebookListener facebookListener = null;
	/**
	 * Keyed by uid or fbid and guarded by its own lock.
	 */
	private final HashMap<String, JSONObject> friends = new HashMap<String, JSONObject>();

	public static synchronized SNSConfigManager getConfigManager() {
		if (manager == null)
			manager = new SNSConfigManager();
		return manager;
	}

	public void setContext(Context ctx) {
		context = ctx;
	}

	public Context getContext() {
		return context;
	}

	private SharedPreferences prefs(String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Null or non-numeric text gives 0: " 42 " gives 42, and "4.5" gives 0.
	 */
	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	// system settings
	private synchronized JSONObject systemInfo() {
		// Loaded once; on a read or parse failure the error is logged and an empty object is
		// cached, so later lookups return null without retrying.
		if (systemInfo == null) {
			try {
				InputStream in = context.getResources().openRawResource(getResourceID("snssystemcofig", "raw"));
				systemInfo = new JSONObject(readText(in));
			} catch (Exception e) {
				logException(e);
				systemInfo = new JSONObject();
			}
		}
		return systemInfo;
	}

	public String getSystemInfoValue(String key) {
		JSONObject info = systemInfo();
		// Absent keys and JSON null both give null; other values come back as text, so 3 gives
		// "3".
		return info.isNull(key) ? null : info.optString(key);
	}

	public int getSystemInfoInt(String key) {
		return toInt(getSystemInfoValue(key));
	}

	public String getGameServerURL() {
		return getSystemInfoValue("kGameServerURL");
	}

	public String getImageServerName() {
		return getSystemInfoValue("kImageServerName");
	}

	public String getTopgameServiceRoot() {
		return getSystemInfoValue("kTopgameServiceRoot");
	}

	public String getKTopStatAppID() {
		return getSystemInfoValue("kKTopStatAppID");
	}

	public String getSubAppID() {
		return getSystemInfoValue("kSubAppID");
	}

	public String getDownloadLink() {
		return getSystemInfoValue("kDownloadLink");
	}

	public int getGameGroup() {
		return getSystemInfoInt("kGameGroup");
	}

	public String getKHMACPrefix() {
		return getSystemInfoValue("kKHMACPrefix");
	}

	// remote config (from the game server session), kept for offline starts
	public void setRemoteConfig(JSONObject values) {
		// Each value is stored as text and a JSON null removes its key; keys not in values stay as
		// they were.
		SharedPreferences.Editor ed = prefs("sns_config").edit();
		for (Iterator<String> it = values.keys(); it.hasNext();) {
			String key = it.next();
			if (values.isNull(key))
				ed.remove(key);
			else
				ed.putString(key, values.opt(key).toString());
		}
		ed.apply();
	}

	public String getConfigValue(String key) {
		return prefs("sns_config").getString(key, null);
	}

	public String getConfigValue(String key, boolean checkSystemInfo) {
		String val = getConfigValue(key);
		// A stored remote value wins; system settings are consulted only when it is absent and
		// checkSystemInfo is true.
		return (val == null && checkSystemInfo) ? getSystemInfoValue(key) : val;
	}

	public int getConfigInt(String key) {
		return toInt(getConfigValue(key));
	}

	public void setConfigInt(String key, int val) {
		prefs("sns_config").edit().putString(key, String.valueOf(val)).apply();
	}

	private boolean configFlag(String key, boolean def) {
		String val = getConfigValue(key, true);
		// "1" or "true" in any case means true, and any other present value means false: "0" gives
		// false, "TRUE" gives true, and a key absent from both sources gives def.
		return val == null ? def : ("1".equals(val) || "true".equalsIgnoreCase(val));
	}

	public boolean isAdVisible() {
		return configFlag("kAdVisible", true);
	}

	public boolean isFreeCoinsVisible() {
		return configFlag("kFreeCoinsVisible", true);
	}

	public boolean isOpenIapWheelAction() {
		return configFlag("kOpenIapWheelAction", false);
	}

	public boolean isUseHDResource() {
		return configFlag("kUseHDResource", false);
	}

	// extra quantity of a special item: percent of the count set in config "kSpecialIapBonus_<itemID>"
	public int getSpecialIapBonusAmount(String itemID, int count) {
		// Integer division: a bonus of 20 on count 50 gives 1000/100 = 10, on count 3 gives 0, and
		// a missing config value gives 0.
		return getConfigInt("kSpecialIapBonus_" + itemID) * count / 100;
	}

	// session and clock (seconds)
	public String getCurrentUserID() {
		return prefs("sns_session").getString("userID", null);
	}

	public void setCurrentUserID(String uid) {
		prefs("sns_session").edit().putString("userID", uid).apply();
	}

	public String getSessionKey() {
		return prefs("sns_session").getString("sessionKey", null);
	}

	public void setSessionKey(String key) {
		prefs("sns_session").edit().putString("sessionKey", key).apply();
	}

	public void clearSessionKey() {
		prefs("sns_session").edit().remove("sessionKey").apply();
	}

	public long getCurrentTime() {
		return System.currentTimeMillis() / 1000 + timeOffset;
	}

	public void setServerTime(long seconds) {
		// Stores server minus device time so getCurrentTime follows the server: server 1000 and
		// device 990 give an offset of 10.
		timeOffset = seconds - System.currentTimeMillis() / 1000;
	}

	public void addCurrentTime(int seconds) {
		// Adds to the current offset, so repeated calls accumulate.
		timeOffset += seconds;
	}

	public int getTodayDate() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getCurrentTime() * 1000);
		// Packs the date, in the device time zone, as year*10000 + month*100 + day; Calendar
		// months start at 0, hence the +1.
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	public int getTimeForValue(String value) {
		// Tries the longest pattern first and returns the first that parses; a value none of them
		// parse gives 0. Times are read in the device's default time zone.
		for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			try {
				return (int) (new SimpleDateFormat(f, Locale.US).parse(value).getTime() / 1000);
			} catch (Exception e) {
			}
		}
		return 0;
	}

	// user defaults
	public String getNSDefaultValue(String key) {
		return prefs("sns_defaults").getString(key, null);
	}

	public int getNSDefaultInt(String key) {
		return toInt(getNSDefaultValue(key));
	}

	public void setNSDefaultInt(String key, int val) {
		setNSDefaultValue(key, String.valueOf(val));
	}

	public void setNSDefaultValue(String key, String val) {
		SharedPreferences.Editor ed = prefs("sns_defaults").edit();
		(val == null ? ed.remove(key) : ed.putString(key, val)).apply();
	}

	// localization: no translation table, the fallback or the key is the text
	public String getLocalizedString(String key) {
		return key;
	}

	public String getLocalizedString(String key, String fallback) {
		return fallback != null ? fallback : key;
	}

	public String getLanguageEnv() {
		Locale l = Locale.getDefault();
		// Gives "en-US" for a locale with a country and "en" for one without.
		return l.getCountry().length() == 0 ? l.getLanguage() : l.getLanguage() + "-" + l.getCountry();
	}

	public String getUserCountryCode() {
		return Locale.getDefault().getCountry();
	}

	// files
	public String getDocumentRootPath() {
		return context.getFilesDir().getAbsolutePath() + "/";
	}

	public String getConfigPath() {
		return dir("config");
	}

	public String getItemImagePath() {
		return dir("images");
	}

	public boolean isUserFileExists(String name) {
		return context.getFileStreamPath(name).exists();
	}

	private String dir(String name) {
		File f = new File(context.getFilesDir(), name);
		// Creates the directory on first use.
		f.mkdirs();
		return f.getAbsolutePath();
	}

	private static String readText(InputStream in) throws IOException {
		try {
			return SNSFileUtil.readTextFromInputStream(in);
		} finally {
			// Closes the stream even when reading fails.
			in.close();
		}
	}

	public String getSaveDataFromLocalFile() throws IOException {
		return isUserFileExists("save.dat") ? readText(context.openFileInput("save.dat")) : null;
	}

	// save text + separator + MD5 of (text + salt)
	public String addHashToSaveData(String text) {
		// "abc" becomes "abc#md5#" followed by the MD5 of "abcsns-save-data".
		return text + HASH_SEP + MD5Util.getMD5String(text + HASH_SALT);
	}

	public boolean verifySaveDataWithHash(String text) {
		// lastIndexOf keeps a separator inside the save text itself harmless; null text or text
		// with no separator fails, and whitespace after the hash is trimmed before comparing.
		int i = text == null ? -1 : text.lastIndexOf(HASH_SEP);
		return i >= 0 && MD5Util.getMD5String(text.substring(0, i) + HASH_SALT).equals(text.substring(i + HASH_SEP.length()).trim());
	}

	public String stripHashFromSaveData(String text) {
		int i = text.lastIndexOf(HASH_SEP);
		return i < 0 ? text : text.substring(0, i);
	}

	/**
	 * Returns null when the file is missing, its hash does not match, or it cannot be read; only
	 * the mismatch and read errors are logged.
	 */
	public String readHashedSaveData(String path) {
		try {
			File f = new File(path);
			if (!f.exists())
				return null;
			String text = readText(new FileInputStream(f));
			if (verifySaveDataWithHash(text))
				return stripHashFromSaveData(text);
			logErrorInfo(path + " is corrupt.");
		} catch (IOException e) {
			logException(e);
		}
		return null;
	}

	public String parseSaveStringFromData(String data) {
		return data;
	}

	// listeners and friends
	public void setGameDataListener(SNSGameDataListener l) {
		gameDataListener = l;
	}

	public SNSGameDataListener getGameDataListener() {
		return gameDataListener;
	}

	public void registerSNSFacebookListener(SNSFacebookListener l) {
		facebookListener = l;
	}

	public SNSFacebookListener getSNSFacebookListener() {
		return facebookListener;
	}

	public void addFriend(JSONObject friend) {
		synchronized (friends) {
			// Uses uid, else fbid, else an empty string, so friends with neither id share one
			// entry.
			friends.put(friend.optString("uid", friend.optString("fbid")), friend);
		}
	}

	// a ticket reply Message goes to the game on the UI thread
	public void sendNotification(final Message msg) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the task runs on the UI thread; while it is null the
				// message is dropped.
				if (gameDataListener != null)
					gameDataListener.onReceiveFBTicket(msg);
			}
		});
	}

	// dialogs, on the UI thread of the current activity
	private void runOnUi(Runnable r) {
		// Runs on the activity's UI thread, otherwise posts to the main looper.
		if (context instanceof Activity)
			((Activity) context).runOnUiThread(r);
		else
			new Handler(Looper.getMainLooper()).post(r);
	}

	/** buttons[0] positive, [1] negative, [2] neutral; the listener gets the button's index. */
	public void showAlertDialog(final String title, final String msg, final String[] buttons, final SNSDialogListener listener) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				// The dialog cannot be cancelled, so only its buttons close it.
				AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(false);
				// At most three buttons are added; further entries are ignored.
				for (int i = 0; buttons != null && i < buttons.length && i < 3; i++) {
					final int idx = i;
					DialogInterface.OnClickListener lsn = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (listener != null)
								listener.onButtonClick(idx);
						}
					};
					if (i == 0)
						b.setPositiveButton(buttons[i], lsn);
					else if (i == 1)
						b.setNegativeButton(buttons[i], lsn);
					else
						b.setNeutralButton(buttons[i], lsn);
				}
				b.show();
			}
		});
	}

	/** cancel is the negative button, ok the neutral one (SNSGameHelperBase.showAlert maps them to 0 and 1). */
	public void showDialog(final String title, final String msg, final String cancel, final String ok, final boolean input,
			final DialogInterface.OnClickListener listener) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(false);
				// Without input the field is null, so getShowDialogEditTextValue then returns an
				// empty string.
				dialogEdit = input ? new EditText(context) : null;
				if (input)
					b.setView(dialogEdit);
				// The listener receives which as BUTTON_NEGATIVE or BUTTON_NEUTRAL.
				if (cancel != null)
					b.setNegativeButton(cancel, listener);
				if (ok != null)
					b.setNeutralButton(ok, listener);
				b.show();
			}
		});
	}

	public String getShowDialogEditTextValue() {
		return dialogEdit == null ? "" : dialogEdit.getText().toString();
	}

	public void showRatingHint() {
		showAlertDialog(getLocalizedString("Rate Us"),
				getLocalizedString("If you enjoy this game, please take a moment to rate it. Thanks for your support!"),
				new String[] { getLocalizedString("Rate"), getLocalizedString("Later") }, new SNSDialogListener() {
					@Override
					public void onButtonClick(int idx) {
						if (idx == 0)
							openURLByBrowser(getDownloadLink());
					}
				});
	}

	// offers the store item named by config "kSpecialIapItemID"
	public void showSpecialIapOffer() {
		final String itemID = getConfigValue("kSpecialIapItemID");
		// Needs both the config item and a game data listener; otherwise nothing is shown.
		if (itemID == null || gameDataListener == null)
			return;
		int count = gameDataListener.getIAPItemCount(itemID);
		// With 50 items and a bonus of 20 the offer shows 60.
		count += getSpecialIapBonusAmount(itemID, count);
		String msg = String.format(getLocalizedString("Get %1$s %2$s for only %3$s!"), count,
				gameDataListener.getIAPItemName(itemID), gameDataListener.getIAPItemPrice(itemID));
		showAlertDialog(getLocalizedString("Special Offer"), msg,
				new String[] { getLocalizedString("Buy"), getLocalizedString("Later") }, new SNSDialogListener() {
					@Override
					public void onButtonClick(int idx) {
						if (idx == 0)
							gameDataListener.buyIAPItem(itemID);
					}
				});
	}

	// mail and links
	private void startActivity(final Intent intent) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				try {
					// Starting an activity from a context that is not an activity needs
					// FLAG_ACTIVITY_NEW_TASK.
					if (!(context instanceof Activity))
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					logException(e);
				}
			}
		});
	}

	public void sendEmail(String to, String subject, String body) {
		// A null recipient gives an empty mailto address, so the user fills it in.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to == null ? "" : Uri.encode(to))));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		startActivity(intent);
	}

	public void writeEmailToSupport() {
		// The subject carries the user ID and the body the device model and app version.
		sendEmail(getSystemInfoValue("kSupportEmail"), getLocalizedString("Support") + " (UID: " + getCurrentUserID() + ")",
				"\n\n" + getDeviceInfo() + ", version " + getPackageVersion());
	}

	public void writeInviteEmailToFriends(String to) {
		sendEmail(to, getLocalizedString("Come and play with me!"),
				getLocalizedString("I'm playing this game, join me:") + " " + getDownloadLink());
	}

	public void openURLByBrowser(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	// device and package
	public String getDeviceInfo() {
		return Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}

	public String getIDFA() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID, or an empty string when it is unavailable.
		return id == null ? "" : id;
	}

	public String getLocalMacAddress() {
		// Returns the same ANDROID_ID value as getIDFA.
		return getIDFA();
	}

	public String getPackageID() {
		return context.getPackageName();
	}

	public String getPackageVersion() {
		try {
			// A lookup failure is logged and gives an empty string.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			logException(e);
			return "";
		}
	}

	public int getResourceID(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public String getResourceString(String name, String def) {
		int id = getResourceID(name, "string");
		// getIdentifier returns 0 for an unknown name, which selects def.
		return id == 0 ? def : context.getString(id);
	}

	public void logErrorInfo(String info) {
		Log.d(TAG, String.valueOf(info));
	}

	public void logException(Exception e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	/**
	 * Calls com.evsara.snsutils.<className>.<factory>().<method>(args): the method is matched by name and
	 * argument count; boxed numbers widen to the parameter's type (int -> float, Long -> long). A class
	 * absent from this build is logged and skipped (null).
	 */
	public static Object callPluginMethod(String className, String factory, String method, Object... args) {
		SNSConfigManager mgr = getConfigManager();
		try {
			Class<?> cls = Class.forName("com.evsara.snsutils." + className);
			// The factory must be a public static no-argument method, since it is invoked with a
			// null receiver.
			Object obj = cls.getMethod(factory).invoke(null);
			// A null argument array counts as no arguments.
			int n = args == null ? 0 : args.length;
			for (Method m : cls.getMethods()) {
				// The first public method with a matching name and count is called; parameter
				// types are not checked, so an argument that cannot be converted fails in invoke
				// and is logged.
				if (m.getName().equals(method) && m.getParameterTypes().length == n)
					return m.invoke(obj, args);
			}
			mgr.logErrorInfo("plugin " + className + " has no method " + method + " with " + n + " arguments");
		} catch (ClassNotFoundException e) {
			mgr.logErrorInfo("plugin " + className + " is not in this build");
		} catch (Exception e) {
			mgr.logException(e);
		}
		return null;
	}
}
