/*
 * Keeps local player statistics in one JSONObject: the payment total and a list of payments,
 * resource counts keyed by type and source, and action counts. The object is loaded lazily from
 * the "stats" string in the "SNSStats" preferences and written back whole by saveStats. Only
 * logPayment and setTotalPay save on their own, so counts from logResource and logAction stay in
 * memory until a later save. syncTotalPay posts the current total to the game server on a worker
 * thread.
 */
package com.evsara.snsutils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local stats: payments (total in cents), resources gained by type and source, action counts.
 * Kept in memory and saved to SharedPreferences.
 */
public class SNSStatsHelper {
	private static SNSStatsHelper helper = null;
	private JSONObject stats = null;

	public static SNSStatsHelper getHelper() {
		if (helper == null)
			helper = new SNSStatsHelper();
		return helper;
	}

	private SharedPreferences prefs() {
		return SNSConfigManager.getConfigManager().getContext().getSharedPreferences("SNSStats", Context.MODE_PRIVATE);
	}

	/**
	 * The first use parses the stored string, and an unreadable one starts empty instead of
	 * failing.
	 */
	private JSONObject stats() {
		if (stats == null) {
			try {
				stats = new JSONObject(prefs().getString("stats", "{}"));
			} catch (JSONException e) {
				stats = new JSONObject();
			}
		}
		return stats;
	}

	private void add(String key, int count) {
		try {
			// optInt gives 0 for a missing key, so the first call stores count itself; for
			// example, add("act-spin", 3) run twice leaves 6.
			stats().put(key, stats().optInt(key) + count);
		} catch (JSONException e) {
			SNSConfigManager.getConfigManager().logException(e);
		}
	}

	public synchronized void logPayment(int cents, String itemID, String tid) {
		add("totalPay", cents);
		try {
			JSONArray payments = stats().optJSONArray("payments");
			// The payment list is created on the first payment and appended to after that;
			// totalPay was already raised by the same cents.
			stats().put("payments", (payments == null ? new JSONArray() : payments)
					.put(new JSONObject().put("itemID", itemID).put("tid", tid).put("cents", cents)));
		} catch (JSONException e) {
			SNSConfigManager.getConfigManager().logException(e);
		}
		saveStats();
	}

	/** type 1 coin, 2 gem; source 1 = IAP */
	public synchronized void logResource(int type, int count, int source) {
		// The key joins type and source, so coins bought by IAP (type 1, source 1) count under
		// "res-1-1".
		add("res-" + type + "-" + source, count);
	}

	public synchronized void logAction(String name, int count) {
		add("act-" + name, count);
	}

	public synchronized void saveStats() {
		prefs().edit().putString("stats", stats().toString()).apply();
	}

	public synchronized int getTotalPay() {
		return stats().optInt("totalPay");
	}

	public synchronized void setTotalPay(int cents) {
		try {
			stats().put("totalPay", cents);
		} catch (JSONException e) {
			SNSConfigManager.getConfigManager().logException(e);
		}
		saveStats();
	}

	/** Posts the total pay to the game server (worker thread). */
	public void syncTotalPay() {
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		// All three values are read on the calling thread, so the request carries the total as it
		// was at call time.
		final String uid = mgr.getCurrentUserID(), key = mgr.getSessionKey(), total = String.valueOf(getTotalPay());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					SNSServerHelper.request(mgr.getGameServerURL() + "syncPay.php", SNSServerHelper.form("uid", uid, "sessionKey", key, "totalPay", total));
				} catch (Exception e) {
					mgr.logErrorInfo("total pay not synced: " + e);
				}
			}
		}).start();
	}
}
