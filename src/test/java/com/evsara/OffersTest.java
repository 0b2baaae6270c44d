/*
 * Launches the casino and checks how the game helper's offer and ad calls reach the banner view
 * and the ad server. start() installs an interstitial listener that records each result as "ok
 * message" in shown, and it queues one ad on NGageAdServer. Tests then poll shown or read the last
 * request NGageAdServer saw of a given kind. adView finds the banner AdLayout, and the main
 * looper's clock is moved forward by hand to measure how long the banner stays visible. The
 * GameCircle test resets the static Amazon flags and counters around its run.
 */
package com.evsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.device.ads.AdLayout;
import com.drarelin.farmslots.SlotsCasino;
import com.drarelin.ngage.nGage;
import com.evsara.snsutils.SNSConfigManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.GameServer;
import standin.NGageAdServer;
import standin.StandInServer;

public class OffersTest extends GameTestBase {
	/**
	 * waitFor reads this list while the listener adds to it; the copy-on-write list lets both
	 * happen without locking.
	 */
	final List<String> shown = new CopyOnWriteArrayList<String>();

	SlotsCasino start() throws Exception {
		SlotsCasino casino = launch();
		nGage.getInstance().setInterstitialListener((ok, message) -> shown.add(ok + " " + message));
		// The queued ad asks for the full-page image layout with the ignore flag off.
		NGageAdServer.ad(new JSONObject().put("tap_url", "http://ngage.example/tap/1").put("google_play_url", "market://details?id=farm")
				.put("use_full_page_img", 1).put("x_ignore", 0).put("app_img_full_screen_url", "http://ngage.example/img/1.png"));
		return casino;
	}

	/**
	 * Searches only the direct children of the content frame and returns the first AdLayout, or
	 * null when there is none.
	 */
	static AdLayout adView(SlotsCasino casino) {
		ViewGroup content = casino.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof AdLayout)
				return (AdLayout) content.getChildAt(i);
		return null;
	}

	@Test
	public void offersAndAds() throws Exception {
		GameServer.setConfig("kSpecialIapItemID", "coin5");
		SlotsCasino casino = start();
		helper().showNGageIncentedInterstitialIfCan("lobby");
		waitFor(() -> shown.contains("true Interstitial Displayed."));
		// The custom text request path carries the location passed in, here lobby.
		assertEquals("/api/custom_text/lobby/portrait/1", NGageAdServer.last("custom_text").path);

		AdLayout ad = adView(casino);
		helper().showOfferWall(1);
		// After the offer wall opens, the banner is still visible at 9 seconds and is gone once
		// the clock reaches 10 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(View.VISIBLE, ad.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, ad.getVisibility());
		// The amazon popup type is shown and brings the banner back, while tapjoy reports false.
		assertTrue(helper().showPopupOfferOfType("amazon"));
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertFalse(helper().showPopupOfferOfType("tapjoy"));
		helper().getOfferWallScore(1);

		helper().showLimeiOffer();	// offer walls in turn: getjarWall (not in this build), then engage
		helper().showLimeiOffer();
		// Only the second call shows an interstitial, so shown reaches two entries and the request
		// path names engage.
		waitFor(() -> shown.size() == 2);
		assertEquals("/api/custom_text/engage/portrait/1", NGageAdServer.last("custom_text").path);

		helper().showRandomPopupOffer();
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
		// With kSpecialIapItemID set, the random popup ends in a dialog titled Special Offer.
		assertEquals("Special Offer", shadowOf(alert()).getTitle());
	}

	@Test
	public void popupOfferListsPickAVendor() throws Exception {
		GameServer.setConfig("kPopupOfferList", "tapjoy,engage");
		GameServer.setConfig("kPopupOfferSpin5List", "amazon");
		SlotsCasino casino = start();
		// Of the popup list tapjoy,engage, the engage interstitial is the one that shows.
		helper().showPopupOffer();
		waitFor(() -> shown.size() == 1);
		assertEquals("/api/custom_text/engage/portrait/1", NGageAdServer.last("custom_text").path);
		StandInServer.Request last = NGageAdServer.last("custom_text");
		helper().showSpin5PopupOffer();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(View.GONE, adView(casino).getVisibility());
		// The same request object means the spin5 popup (amazon) made no new custom text request,
		// and the banner stays gone after 10 seconds.
		assertSame(last, NGageAdServer.last("custom_text"));
	}

	@Test
	public void gameCircleReleasedOnPauseAndBackOnResume() throws Exception {
		// The flag and the client's counters are static and outlive this test, so they are reset
		// here and the flag is cleared in finally.
		SNSConfigManager.AMAZON_GAMECIRCLE_USE = true;
		AmazonGamesClient.scores.clear();
		AmazonGamesClient.progress.clear();
		AmazonGamesClient.gameCircleShown = 0;
		try {
			SlotsCasino casino = launch();
			helper().showGameCenter();
			helper().submitLeaderboardScore("lb.coins", "1200");
			helper().submitAchievement("com.farm.ach.bigwin", 50);
			idle();
			assertEquals(1, AmazonGamesClient.gameCircleShown);
			assertEquals(Long.valueOf(1200), AmazonGamesClient.scores.get("lb.coins"));
			// For this achievement ID the progress is stored under the part after its last dot.
			assertEquals(Float.valueOf(50), AmazonGamesClient.progress.get("bigwin"));

			Instrumentation in = ShadowInstrumentation.getInstrumentation();
			in.callActivityOnPause(casino);
			// While the activity is paused, the 1500 score is not submitted; the checks after
			// resume still see 1200.
			helper().submitLeaderboardScore("lb.coins", "1500");
			idle();
			in.callActivityOnResume(casino);
			helper().showGameCenter();	// not ready yet
			idle();
			assertEquals(1, AmazonGamesClient.gameCircleShown);
			assertEquals(Long.valueOf(1200), AmazonGamesClient.scores.get("lb.coins"));
			helper().showGameCenter();
			helper().submitLeaderboardScore("lb.coins", "1500");
			idle();
			assertEquals(2, AmazonGamesClient.gameCircleShown);
			assertEquals(Long.valueOf(1500), AmazonGamesClient.scores.get("lb.coins"));
		} finally {
			SNSConfigManager.AMAZON_GAMECIRCLE_USE = false;
		}
	}
}
