/*
 * Tracks which notices from the remote config list the player has already seen. getNotices parses
 * the "kNoticeList" config value afresh on each call, getNewNoticeCount counts entries whose "id"
 * is not in the stored "read" set, and markNoticesRead adds every listed id to that set. The read
 * ids live in the private "sns_notices" preferences, so they outlast restarts.
 */
package com.evsara.snsutils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashSet;
import java.util.Set;

/**
 * Notices from remote config "kNoticeList" (JSON array of objects with an "id"); the ids already read are
 * kept on the device.
 */
public class SNSPromotionViewController {
	private static SNSPromotionViewController controller = null;

	public static synchronized SNSPromotionViewController getController() {
		if (controller == null)
			controller = new SNSPromotionViewController();
		return controller;
	}

	private SharedPreferences prefs() {
		return SNSConfigManager.getConfigManager().getContext().getSharedPreferences("sns_notices", Context.MODE_PRIVATE);
	}

	public JSONArray getNotices() {
		String list = SNSConfigManager.getConfigManager().getConfigValue("kNoticeList");
		try {
			// A missing or malformed list gives an empty array, so callers see no notices.
			return list == null ? new JSONArray() : new JSONArray(list);
		} catch (JSONException e) {
			SNSConfigManager.getConfigManager().logException(e);
			return new JSONArray();
		}
	}

	public int getNewNoticeCount() {
		Set<String> read = prefs().getStringSet("read", new HashSet<String>());
		JSONArray notices = getNotices();
		int count = 0;
		for (int i = 0; i < notices.length(); i++) {
			// Entries that are not objects are skipped, and an object without "id" counts under
			// the empty id.
			if (notices.optJSONObject(i) != null && !read.contains(notices.optJSONObject(i).optString("id")))
				count++;
		}
		return count;
	}

	public void markNoticesRead() {
		// The returned set is copied before adding to it, because the set from getStringSet must
		// not be changed in place.
		Set<String> read = new HashSet<String>(prefs().getStringSet("read", new HashSet<String>()));
		JSONArray notices = getNotices();
		for (int i = 0; i < notices.length(); i++) {
			if (notices.optJSONObject(i) != null)
				read.add(notices.optJSONObject(i).optString("id"));
		}
		prefs().edit().putStringSet("read", read).apply();
	}
}
