/*
 * Checks the game helper's player data and settings after launch. Extra info values, server config
 * with local overrides, localization, server-based time and dates, client and platform details,
 * network state and user defaults are each read back through the helper. The server time and
 * config are set on GameServer before launch, so the helper's answers can be compared with known
 * values. The second test skips the launch and sets the remote config directly on the config
 * manager to test how string values and odd inputs are read.
 */
package com.evsara;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.evsara.apphelper.SNSGameHelper;
import com.evsara.snsutils.SNSConfigManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Locale;

import standin.GameServer;
import standin.NativeCalls;

public class SettingsTest extends GameTestBase {
	@Test
	public void playerDataAndSettings() throws Exception {
		long now = 1700046000L; // 2023-11-15 11:00 UTC
		GameServer.setServerTime(now);
		GameServer.setConfig("kAdVisible", 0);
		GameServer.setConfig("kBet", 12);
		launch();
		SNSGameHelper h = helper();
		JSONObject obj = new JSONObject().put("a", 1);
		h.setExtraInfo("obj", obj);
		h.setExtraInfoInt("n", 3);
		h.setExtraInfoString("s", "x");
		// An object stored as extra info comes back as the same instance.
		assertSame(obj, h.getExtraInfo("obj"));
		assertEquals(3, h.getExtraInfoInt("n"));
		assertEquals("x", h.getExtraInfoString("s"));

		assertEquals(12, h.getConfigInt("kBet"));
		assertEquals("12", h.getConfigString("kBet"));
		assertNull(h.getConfigString("kSubAppID"));
		// kSubAppID is absent from the server config, so it reads as null; with the second
		// argument true it falls back to "1".
		assertEquals("1", h.getConfigString("kSubAppID", true));
		h.setConfigInt("kBet", 20);
		assertEquals(20, h.getConfigInt("kBet"));
		// kAdVisible set to 0 hides ads, and free coins stay visible without a config value.
		assertFalse(h.isAdVisible());
		assertTrue(h.isFreeCoinsVisible());

		assertEquals("Collect", h.getLocalizedString("Collect"));
		Locale l = Locale.getDefault();
		assertEquals(l.getLanguage() + "-" + l.getCountry(), h.getLanguageCode());

		// The current time follows the server time within a minute; addCurrentTime moves both the
		// time and the date by one day.
		assertTrue(Math.abs(h.getCurrentTime() - now) < 60);
		assertEquals(20231115, h.getTodayDate());
		h.addCurrentTime(86400);
		assertEquals(20231116, h.getTodayDate());
		assertTrue(Math.abs(h.getCurrentTime() - now - 86400) < 60);
		// Date-time values are parsed in the local time zone.
		assertEquals(LocalDateTime.of(2023, 11, 15, 8, 30).atZone(ZoneId.systemDefault()).toEpochSecond(),
				h.getTimeForValue("2023-11-15 08:30:00"));

		assertEquals("1.0", h.getClientVersion());
		assertEquals(0, h.getPlatformType());
		assertEquals("5", h.getGameConfigParam(2));
		assertEquals("3", h.getGameConfigParam(4));
		assertEquals(SNSConfigManager.getConfigManager().getCurrentUserID(), h.getCurrentUserID());
		assertEquals(h.getCurrentUserID(), GameServer.sessionUser(SNSConfigManager.getConfigManager().getSessionKey()));

		assertTrue(h.isNetworkConnected());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(h.isNetworkConnected());

		assertNotEquals(0, h.getServerKey());
		// The server key is computed natively from the package name.
		assertEquals("com.drarelin.farmslots", NativeCalls.last("getServerKeyNative"));
		h.testNativeMethod();
		assertEquals("checkNativeMethod", NativeCalls.last("getHashOfString"));

		h.setNSDefaultInt("days", 4);
		h.setNSDefaultString("name", "bob");
		dropSingletons(SNSConfigManager.class); // user defaults outlive the process
		SNSConfigManager.getConfigManager().setContext(RuntimeEnvironment.getApplication());
		// The values read back here come from storage that the new manager opens, not from the
		// dropped instance.
		assertEquals(4, h.getNSDefaultInt("days"));
		assertEquals("bob", h.getNSDefaultString("name"));
		// Missing keys read as 0 and null.
		assertEquals(0, h.getNSDefaultInt("none"));
		assertNull(h.getNSDefaultString("none"));
	}

	@Test
	public void settingsRules() throws Exception {
		SNSConfigManager.getConfigManager().setContext(RuntimeEnvironment.getApplication());
		// String values are read as flags: "true" counts as visible and "no" as hidden.
		SNSConfigManager.getConfigManager().setRemoteConfig(new JSONObject().put("kFreeCoinsVisible", "true").put("kAdVisible", "no"));
		SNSGameHelper h = helper();
		assertTrue(h.isFreeCoinsVisible());
		assertFalse(h.isAdVisible());
		assertEquals(LocalDateTime.of(2023, 11, 15, 0, 0).atZone(ZoneId.systemDefault()).toEpochSecond(), h.getTimeForValue("2023-11-15"));
		// A date-only value gives local midnight, and text that cannot be parsed gives 0.
		assertEquals(0, h.getTimeForValue("soon"));
		Locale old = Locale.getDefault();
		Locale.setDefault(Locale.FRENCH);
		try {
			// Locale.FRENCH has no country, so the code is the language alone with no dash.
			assertEquals("fr", h.getLanguageCode());
		} finally {
			Locale.setDefault(old);
		}
	}
}
