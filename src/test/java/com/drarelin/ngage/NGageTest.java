/*
 * Robolectric tests of the nGage SDK against the local NGageAdServer. Each test starts the server,
 * clears its queued rewards and ads, builds a host activity, and creates a fresh SDK whose dialog
 * and interstitial listeners write into events. The tests drive the SDK through its public calls
 * and wait on its fields while pumping the main looper. They then check the requests the server
 * recorded and what the SDK put on screen or started. restart acts like a new app launch: stored
 * preferences carry over, while in-memory state does not.
 */
package com.drarelin.ngage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.NGageAdServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NGageTest
{
	Activity activity;
	nGage sdk;
	/**
	 * Holds, in order, dialog flags as "dialog true" and interstitial results as the ok flag
	 * followed by the message.
	 */
	final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * The intent found by the last waitForStart.
	 */
	Intent started;

	@Before
	public void setUp() throws Exception
	{
		StandInServer.start();
		NGageAdServer.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		restart();
	}

	// a new sdk object, as on a new start of the app
	void restart()
	{
		// Clearing the singleton makes getInstance build a new object, so the listeners are set
		// again on it.
		nGage.instance = null;
		sdk = nGage.getInstance();
		sdk.setDialogListener(show -> events.add("dialog " + show));
		sdk.setInterstitialListener((ok, message) -> events.add(ok + " " + message));
	}

	void ready() throws Exception
	{
		sdk.onCreate(activity, "game-1");
		// onCreate returns before setup ends; rewardsReady marks the end of the create or login
		// exchange.
		waitFor(() -> sdk.rewardsReady);
	}

	static void waitFor(BooleanSupplier condition) throws Exception
	{
		// Polls up to 500 times with a 10 ms sleep, about five seconds. Each round runs the
		// pending main-looper tasks so that posted UI work can finish.
		for (int i = 0; !condition.getAsBoolean(); i++)
		{
			assertTrue("timed out", i < 500);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	void waitForStart() throws Exception
	{
		started = null;
		// The assignment inside the condition keeps the first started intent seen, taking it off
		// the shadow's queue.
		waitFor(() -> (started = shadowOf(activity).getNextStartedActivity()) != null);
	}

	void waitForBanner() throws Exception
	{
		// The banner counts as shown once the reward dialog is attached and its view has
		// initialized.
		waitFor(() -> !sdk.rewardDialog.removed && sdk.rewardDialog.view.initialized);
	}

	static void tap(View view, float x, float y)
	{
		// Only a down event is sent, and the views under test act on it.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void setupCreatesAccountThenLogsIn() throws Exception
	{
		assertEquals("", sdk.getDeviceID());
		ready();
		String id = sdk.getDeviceID();
		// A fresh install gets a 32-character id. It is sent with create, and after restart it is
		// reused for login.
		assertEquals(32, id.length());
		assertEquals(id, NGageAdServer.last("create").param("device_id"));
		assertEquals("game-1", NGageAdServer.last("create").param("game_key"));
		// This stored marker makes the next start log in instead of creating an account.
		assertEquals("usercreated", activity.getPreferences(0).getString("DT_api_key", ""));
		assertNull(sdk.getMessage());
		sdk.onCreate(activity, "game-2");
		// The repeated onCreate with another key adds no second dialog event.
		assertEquals("[dialog true]", events.toString());

		// next start: login with the same id; its reward is shown
		NGageAdServer.reward("login", "Welcome back", "10 coins", "http://ngage.example/offer/1");
		restart();
		ready();
		assertEquals(id, NGageAdServer.last("login").param("device_id"));
		assertNull(sdk.getMessage());
		waitForBanner();
		assertEquals("Welcome back", sdk.rewardDialog.title);
		assertEquals("[dialog true, dialog true]", events.toString());
	}

	@Test
	public void deviceIdFallbacksAndHostId() throws Exception
	{
		// An empty stored openudid makes the SDK use ANDROID_ID as the device id.
		activity.getSharedPreferences("ngage_ids", 0).edit().putString("openudid", "").commit();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-7");
		ready();
		assertEquals("android-7", NGageAdServer.last("create").param("device_id"));
		sdk.setDeviceID("host-1");
		assertEquals("host-1", sdk.getDeviceID());

		// With ANDROID_ID empty too, the SDK generates an id, stores it under "fallback" and sets
		// deviceIdGenerated.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "");
		restart();
		ready();
		assertEquals(activity.getSharedPreferences("ngage_ids", 0).getString("fallback", null), sdk.getDeviceID());
		assertTrue(sdk.deviceIdGenerated);

		// a host id set before setup wins; a generated id is kept against a later host id
		activity.getSharedPreferences("ngage_ids", 0).edit().remove("openudid").commit();
		restart();
		// A host id set before setup is the one sent with login.
		sdk.setDeviceID("host-2");
		ready();
		assertEquals("host-2", NGageAdServer.last("login").param("device_id"));
		restart();
		ready();
		String generated = sdk.getDeviceID();
		// Once an id has been generated, a later host id leaves it unchanged.
		sdk.setDeviceID("host-3");
		assertEquals(generated, sdk.getDeviceID());
	}

	@Test
	public void actionRewardShowsBanner() throws Exception
	{
		ready();
		NGageAdServer.reward("level1", "Level up", "You won 10 gems", "http://ngage.example/offer/1");
		sdk.completeAction("level1");
		waitForBanner();
		RewardDialog dialog = sdk.rewardDialog;
		// Without a timestamp argument, the action request carries no timestamp parameter.
		assertNull(NGageAdServer.last("action").param("timestamp"));
		// The banner container is the topmost child of its parent.
		assertSame(dialog.container, dialog.parent.getChildAt(dialog.parent.getChildCount() - 1));

		// a tap reports the reward, opens its link and closes the banner
		String id = dialog.rewardId;
		tap(dialog.view, 1, dialog.view.height - 1);
		// The second tap checks that only one link opens.
		tap(dialog.view, 1, dialog.view.height - 1);
		waitFor(() -> dialog.removed);
		assertEquals(id, NGageAdServer.last("report_reward").param("reward_id"));
		waitForStart();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://ngage.example/offer/1", started.getDataString());
		// The pause gives any extra start from the second tap time to appear.
		Thread.sleep(200);
		assertNull("one tap, one link", shadowOf(activity).getNextStartedActivity());
		assertNull(dialog.container.getParent());

		// the close button only closes it
		sdk.completeAction("level1", 1234L);
		waitForBanner();
		// With a timestamp argument, its decimal value is sent.
		assertEquals("1234", NGageAdServer.last("action").param("timestamp"));
		ImageSprite close = dialog.view.closeButton;
		tap(dialog.view, close.position.x + 1, close.position.y + 1);
		waitFor(() -> dialog.removed);
		// Closing with the button still reports the reward, under the same id as before.
		assertEquals(id, NGageAdServer.last("report_reward").param("reward_id"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void pendingRewards() throws Exception
	{
		final List<Object> found = Collections.synchronizedList(new ArrayList<Object>());
		nGageListener listener = new nGageListener()
		{
			public void onRewardsFound(JSONArray rewards)
			{
				found.add(rewards.toString());
			}

			public void onApiFailed(int callId, String message)
			{
				found.add(callId + " " + message);
			}
		};
		sdk.setRewardListener(listener);
		sdk.getPendingRewards();
		sdk.setRewardListener(null);
		ready();
		sdk.getPendingRewards();
		// Calls made before setup or with no listener send nothing: no "rewards" request is
		// recorded.
		assertNull(NGageAdServer.last("rewards"));

		sdk.setRewardListener(listener);
		NGageAdServer.reward("win", "Big win", "5 gems", "http://ngage.example/offer/2");
		sdk.completeAction("win");
		waitForBanner();
		sdk.getPendingRewards();
		waitFor(() -> found.size() == 1);
		JSONObject reward = new JSONArray((String)found.get(0)).getJSONObject(0);
		assertEquals(sdk.rewardDialog.rewardId, reward.getString("id"));
		sdk.getPendingRewards(2, 5);
		waitFor(() -> found.size() == 2);
		assertEquals("[]", found.get(1));
		// The request with these arguments carries limit 5, and its reply is an empty list.
		assertEquals("5", NGageAdServer.last("rewards").param("limit"));

		// A session the server does not know makes the call fail, and onApiFailed gets
		// Reward.GET_IS_REWARD_CALL and the server's message.
		sdk.api.session = "expired";
		sdk.getPendingRewards();
		waitFor(() -> found.size() == 3);
		assertEquals(Reward.GET_IS_REWARD_CALL + " unknown session", found.get(2));
	}

	@Test
	public void achievementsScreen() throws Exception
	{
		NGageAdServer.achievement("level5", "Reach level 5");
		NGageAdServer.achievement("spin100", "Spin 100 times");
		ready();
		sdk.completeAction("level5");
		// The test waits until the action has reached the server, so the screen shows it as
		// completed.
		waitFor(() -> NGageAdServer.last("action") != null);
		sdk.showAchievements();
		waitForStart();
		assertEquals(nGageActivity.class.getName(), started.getComponent().getClassName());
		// The screen is built from the started intent and loads the achievements into
		// sdk.engagement.
		ActivityController<nGageActivity> screen = Robolectric.buildActivity(nGageActivity.class, started).setup();
		Engagement engagement = sdk.engagement;
		assertEquals(2, engagement.items.length());
		assertTrue(engagement.items.getJSONObject(0).getBoolean("completed"));
		assertFalse(engagement.items.getJSONObject(1).getBoolean("completed"));

		// refreshed on resume; a second request while open is ignored
		sdk.completeAction("spin100");
		waitFor(() -> "spin100".equals(NGageAdServer.last("action").param("action_id")));
		// Pausing and resuming reloads the list, so spin100 turns completed.
		screen.pause().resume();
		waitFor(() -> engagement.items.optJSONObject(1).optBoolean("completed"));
		assertTrue(engagement.active);
		// While engagement is active, another showAchievements starts nothing.
		sdk.showAchievements("spin100");
		Thread.sleep(200);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// after it closed it opens again, with the filter and sort passed on
		screen.pause().stop().destroy();
		NGageAdServer.reward("level5", "Level up", "5 gems", "http://ngage.example/offer/3");
		sdk.completeAction("level5");
		waitForBanner();
		// With the screen destroyed, the banner attaches to the host's content view again.
		assertSame("the host has its screen back", activity.findViewById(android.R.id.content), sdk.rewardDialog.parent);
		sdk.showAchievements("spin100", 2);
		waitForStart();
		assertEquals("spin100", NGageAdServer.last("achievements").param("filter"));
		assertEquals("2", NGageAdServer.last("achievements").param("sort"));
		// api.achievements holds the filtered reply, which has one item.
		assertEquals(1, new JSONArray(sdk.api.achievements).length());
	}

	@Test
	public void achievementsAbortWithoutSession() throws Exception
	{
		// the marker says created, but the server does not know the device
		activity.getPreferences(0).edit().putString("DT_api_key", "usercreated").commit();
		ready();
		// Login fails with the server message, so no session exists and showAchievements starts
		// nothing.
		assertEquals("unknown device", sdk.getMessage());
		sdk.showAchievements();
		Thread.sleep(200);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// a screen started without a session closes at once
		sdk.achievementsPending = true;
		// A screen created without a session finishes at once, clears achievementsPending and
		// leaves currentActivity on the host.
		nGageActivity screen = Robolectric.buildActivity(nGageActivity.class).create().get();
		assertTrue(screen.isFinishing());
		assertFalse(sdk.achievementsPending);
		assertSame(activity, sdk.currentActivity);
	}

	/**
	 * Builds an ad reply. fullPage 1 gives only the full-screen image fields; otherwise icon,
	 * texts and colors are added. ignoreClose goes into x_ignore, and n makes each ad's tap and
	 * store URLs distinct.
	 */
	static JSONObject ad(int fullPage, int ignoreClose, int n) throws Exception
	{
		JSONObject ad = new JSONObject().put("tap_url", "http://ngage.example/api/tap/" + n).put("google_play_url", "market://details?id=ad" + n)
				.put("use_full_page_img", fullPage).put("x_ignore", ignoreClose).put("app_img_full_screen_url", "http://ngage.example/img/full.png");
		if (fullPage == 1)
			return ad;
		return ad.put("app_img_url", "http://ngage.example/img/" + n + ".png").put("advertiser_app_name", "Garden App").put("text", "Grow crops")
				.put("text_app_header", "Try it").put("download_btn", "Download").put("bgcolor", -1).put("stripecolor", -13408564).put("text_color", -16777216);
	}

	// the ad on screen once its image has loaded, and the texts it draws
	InterstitialView shownAd(List<String> drawn) throws Exception
	{
		// The test waits for the ad to be attached with its image loaded and visible. It then
		// draws the ad onto a tiny canvas whose drawText records each string.
		waitFor(() -> !sdk.interstitial.removed && sdk.interstitial.view.image.bitmap != null && sdk.interstitial.view.image.visible);
		sdk.interstitial.view.draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
		{
			@Override
			public void drawText(String text, float x, float y, Paint paint)
			{
				drawn.add(text);
			}
		});
		return sdk.interstitial.view;
	}

	@Test
	public void interstitialShownTappedAndClosed() throws Exception
	{
		ready();
		NGageAdServer.ad(ad(0, 0, 1));
		sdk.showInterstitial("lobby");
		waitFor(() -> events.contains("true Interstitial Displayed."));
		// The path carries the placement name and the orientation.
		assertEquals("/api/custom_text/lobby/portrait/1", NGageAdServer.last("custom_text").path);
		List<String> drawn = new ArrayList<String>();
		InterstitialView view = shownAd(drawn);
		// The texts are drawn in order: header, app name, body text, button.
		assertEquals("[Try it, Garden App, Grow crops, Download]", drawn.toString());
		assertSame(sdk.interstitial.container, view.getParent());
		assertTrue(sdk.interstitialShown);
		assertNotNull(sdk.interstitial.container.getParent());

		// a tap on the ad reports it, opens its store page and closes it
		tap(view, view.buttonRect.centerX(), view.buttonRect.centerY());
		waitForStart();
		assertEquals("market://details?id=ad1", started.getDataString());
		assertNotNull(NGageAdServer.last("tap/1"));
		waitFor(() -> sdk.interstitial.removed);
		assertNull(sdk.interstitial.container.getParent());

		// a full-page ad shows its image alone; with x_ignore it has no close button
		NGageAdServer.ad(ad(1, 1, 2));
		sdk.showInterstitial();
		drawn.clear();
		view = shownAd(drawn);
		assertEquals("[]", drawn.toString());
		// A full-page image spans the display width.
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, view.image.size.x);
		assertFalse(view.closeButton.visible);
		// With x_ignore the close button is hidden, and a tap on its spot acts on the ad, opening
		// the store page.
		tap(view, view.closeButton.position.x + 1, view.closeButton.position.y + 1);
		waitForStart();
		assertEquals("market://details?id=ad2", started.getDataString());
		waitFor(() -> sdk.interstitial.removed);

		// the close button only closes it; back closes an ad
		NGageAdServer.ad(ad(0, 0, 3));
		sdk.showInterstitial();
		view = shownAd(drawn);
		tap(view, view.closeButton.position.x + 1, view.closeButton.position.y + 1);
		waitFor(() -> sdk.interstitial.removed);
		// The close button sends no tap report and opens nothing.
		assertNull(NGageAdServer.last("tap/3"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		NGageAdServer.ad(ad(0, 0, 4));
		sdk.showInterstitial();
		shownAd(drawn);
		// onBackPressed returns true while an ad is up and false once it is gone.
		assertTrue(sdk.onBackPressed());
		waitFor(() -> sdk.interstitial.removed);
		assertNull(sdk.interstitial.container.getParent());
		assertFalse(sdk.onBackPressed());
	}

	@Test
	public void interstitialPromptsErrorsAndOneRequestAtATime() throws Exception
	{
		ready();
		// The queue holds two prompts, then an ad without google_play_url; a fourth request finds
		// the queue empty.
		NGageAdServer.ad(new JSONObject().put("prompt", "407 installed"));
		NGageAdServer.ad(new JSONObject().put("prompt", "500 busy"));
		NGageAdServer.ad(new JSONObject().put("tap_url", "http://ngage.example/tap/2"));
		for (int i = 1; i <= 4; i++)
		{
			final int n = i;
			sdk.showIncentedInterstitial();
			waitFor(() -> events.size() == n);
		}
		// Prompts become error messages, and 407 gets extra text. The missing store URL surfaces
		// as the JSON error, and the empty queue gives 406.
		assertEquals("[false Error:407 installed. All the ad inventory has been installed., false Error:500 busy, "
				+ "false No value for google_play_url, false Error:406 no ad. No ad inventory currently available.]", events.toString());
		// With no placement the path has an empty segment.
		assertEquals("/api/custom_text//portrait/1", NGageAdServer.last("custom_text").path);

		StandInServer.Request last = NGageAdServer.last("custom_text");
		// While a request is flagged as running, showInterstitial sends nothing and fires no
		// event.
		sdk.api.requestRunning = true;
		sdk.showInterstitial();
		Thread.sleep(200);
		assertSame(last, NGageAdServer.last("custom_text"));
		assertEquals(4, events.size());
	}

	@Test
	public void backDebugLogAndDestroy() throws Exception
	{
		// With nothing shown, back is not consumed, either before setup or after it.
		assertFalse(sdk.onBackPressed());
		ready();
		assertFalse(sdk.onBackPressed());
		sdk.showDebugLog(false);
		assertFalse(nGage.debugEnabled);
		sdk.showDebugLog(true);
		assertTrue(nGage.debugEnabled);
		// a new host activity after onDestroy, as on a rotation
		sdk.onDestroy();
		Activity next = Robolectric.buildActivity(Activity.class).setup().get();
		sdk.onCreate(next, "game-1");
		assertSame(next, sdk.currentActivity);
		waitFor(() -> NGageAdServer.last("login") != null);
	}
}
