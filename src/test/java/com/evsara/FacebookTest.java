/*
 * Covers the main social flows end to end: login and bind with the game server, feed posts, gift
 * and invite requests, incoming requests and messages, unlock tickets and friend ranking. Each
 * test builds the same small friend graph with graph(), launches the casino and drives the game
 * helper, while the standin classes record posts, requests, bound ids and remote data. Results are
 * read from those classes, from defaults stored by the config manager and from the native call
 * log. waitFor is used wherever the helper answers asynchronously. FacebookRulesTest imports the
 * static helpers here.
 */
package com.evsara;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.drarelin.farmslots.SlotsCasino;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSFacebookHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import standin.FacebookGraph;
import standin.GameServer;
import standin.NativeCalls;
import standin.SocialServer;

/** G10-G14: Facebook account, sharing, messages and friends, unlock tickets, ranking. */
public class FacebookTest extends GameTestBase {
	static SNSConfigManager mgr() {
		return SNSConfigManager.getConfigManager();
	}

	/** Player Ann (fb1) with friends Bob (fb2, plays the game) and Cid (fb3, does not). */
	static void graph() throws Exception {
		FacebookGraph.setMe("fb1", "Ann Lee", "female", "en_US");
		// The boolean marks who plays the game. That is why pickers and getCanSendGiftFriends list
		// fb2 but not fb3.
		FacebookGraph.addFriend("fb2", "Bob Ray", true);
		FacebookGraph.addFriend("fb3", "Cid Ho", false);
	}

	/** Logs in as the native game does and waits for the bind with the game server. */
	static void login() throws Exception {
		helper().connectFacebook();
		// Login counts as done only once kFBBindUID is stored, since the bind with the game server
		// comes after the social login itself.
		waitFor(() -> mgr().getNSDefaultValue("kFBBindUID") != null);
	}

	/** An alert whose message starts so was shown. */
	static boolean shown(String message) {
		// Runs the looper first so alerts posted by callbacks are included. Dialogs that are not
		// AlertDialogs are skipped. Prefix matching lets callers leave out the end of a message,
		// such as the resource name.
		idle();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && message(d).startsWith(message))
				return true;
		return false;
	}

	static void resume(SlotsCasino casino) {
		// Calls onResume on the running activity to trigger the casino's resume work without
		// building a new activity.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(casino);
	}

	static JSONObject requestTo(String fbid) {
		JSONArray all = FacebookGraph.requests();
		// Returns the first request addressed to fbid, or null. A second request to the same
		// friend is only visible through requests() itself.
		for (int i = 0; i < all.length(); i++)
			if (all.optJSONObject(i).optJSONObject("to").optString("id").equals(fbid))
				return all.optJSONObject(i);
		return null;
	}

	@Test
	public void account() throws Exception {
		graph();
		launch();
		login();
		String uid = mgr().getCurrentUserID();
		assertTrue(helper().isFacebookLogin());
		assertEquals("fb1", helper().getFacebookUID());
		assertEquals("Ann Lee", helper().getFacebookUserName());
		assertEquals("fb1", mgr().getNSDefaultValue("kFBUserID"));
		assertEquals(uid, SocialServer.boundUid("fb1"));
		assertEquals(uid, mgr().getNSDefaultValue("kFBBindUID"));
		// The connect prize is reported as resource type 1, amount 5000. After logout and a fresh
		// login the call count stays 1, so the prize is granted only once.
		assertEquals("1,5000", NativeCalls.last("addGameResourceNative"));
		assertEquals("Thanks for connecting to Facebook, you've got 5000 coins as a bonus!", message(alert()));
		helper().facebookLogout();
		idle();
		assertFalse(helper().isFacebookLogin());
		// After logout the helper's uid reads as an empty string and the stored kFBUserID is
		// removed.
		assertEquals("", helper().getFacebookUID());
		assertNull(mgr().getNSDefaultValue("kFBUserID"));
		helper().facebookLogin();
		waitFor(() -> helper().getFacebookUID().equals("fb1"));
		idle();
		assertEquals("connect prize once", 1, NativeCalls.count("addGameResourceNative"));
	}

	@Test
	public void sharing() throws Exception {
		// This prize string becomes the data of gift requests sent from the picker, as asserted
		// for fb2 below.
		GameServer.setConfig("kFacebookRequestPrize", "1:100");
		graph();
		// A second playing friend, so the picker lists two names in the order they were added.
		FacebookGraph.addFriend("fb4", "Dee Kim", true);
		launch();
		helper().facebookPublishFeed();
		// Unlike a custom feed in FacebookRulesTest, a single publishFeed call here both binds and
		// posts.
		waitFor(() -> FacebookGraph.posts().length() == 1 && mgr().getNSDefaultValue("kFBBindUID") != null);
		assertEquals("http://images.example/item_files/general/icon-175x175.png", FacebookGraph.posts().getJSONObject(0).getString("picture"));
		// The feed date is stored as today's date. The day added next takes the gift call past the
		// day of connecting, which is when the picker is withheld.
		assertEquals(mgr().getTodayDate(), mgr().getNSDefaultInt("kFBFeedDate"));
		helper().addCurrentTime(86400);
		helper().sendGiftToFriends();
		waitFor(() -> alert() != null && shadowOf(alert()).getItems() != null);
		AlertDialog picker = alert();
		assertArrayEquals(new CharSequence[] { "Bob Ray", "Dee Kim" }, shadowOf(picker).getItems());
		shadowOf(picker).clickOnItem(0);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("1:100", requestTo("fb2").getString("data"));
		assertTrue(shown("Thanks for inviting 1 friend, you've got 1000 "));
		helper().facebookInviteFriend();
		waitFor(() -> requestTo("fb3") != null);
		assertEquals("1,1000", NativeCalls.last("addGameResourceNative"));
		// Three grants by now, the last being type 1, amount 1000, for the invite to fb3.
		assertEquals(3, NativeCalls.count("addGameResourceNative"));
		// The daily bonus post adds a fourth grant. idle runs after the post appears because the
		// grant follows it.
		SNSFacebookHelper.getHelper().publicFBDailyBonus("coins", 1, 500);
		waitFor(() -> FacebookGraph.posts().length() == 2);
		idle();
		assertEquals("daily bonus feed prize", 4, NativeCalls.count("addGameResourceNative"));
	}

	@Test
	public void messagesAndFriends() throws Exception {
		graph();
		// Data 2:3 means type 2, count 3. It is reported as addGameResourceNative(2,3) and shown
		// as 3 gems.
		String gift = FacebookGraph.addRequest("fb2", "Bob Ray", "A gift", "2:3");
		launch(new Intent(Intent.ACTION_MAIN).putExtra("request_ids", gift));
		waitFor(() -> !FacebookGraph.hasRequest(gift));
		assertTrue(NativeCalls.all().contains("addGameResourceNative(2,3)"));
		assertTrue(shown("Bob Ray sent you 3 gems as a gift!"));
		// A request with null data is treated as a plain message. getFacebookMessageData returns
		// its id, text and sender, and deleteOneFacebookMsg removes it from the graph.
		String msg = FacebookGraph.addRequest("fb3", "Cid Ho", "Hello", null);
		helper().getFacebookMessageData();
		waitFor(() -> NativeCalls.last("onGetFacebookMessageDataNative") != null);
		assertEquals(new JSONObject().put("request_id", msg).put("message", "Hello").put("sender_uid", "fb3").put("sender_name", "Cid Ho").toString(),
				new JSONObject(NativeCalls.last("onGetFacebookMessageDataNative")).getJSONArray("messages").getJSONObject(0).toString());
		helper().deleteOneFacebookMsg(msg);
		waitFor(() -> !FacebookGraph.hasRequest(msg));
		helper().getCanSendGiftFriends();
		waitFor(() -> NativeCalls.last("postNotificationTo2dxNative") != null);
		JSONArray can = new JSONObject(NativeCalls.last("postNotificationTo2dxNative")).getJSONArray("friends");
		// Only friends who play can get gifts, so fb2 is the single entry, while the all-friends
		// list below holds both friends.
		assertEquals(1, can.length());
		assertEquals("fb2", can.getJSONObject(0).getString("id"));
		helper().showFacebookAllFriends();
		waitFor(() -> NativeCalls.last("onGetFacebookAllFriendsNative") != null);
		assertEquals(2, new JSONObject(NativeCalls.last("onGetFacebookAllFriendsNative")).getJSONArray("friends").length());
		assertTrue(helper().getFBImagePath("fb2").endsWith("/fbicon/fb2.jpg"));
	}

	@Test
	public void tickets() throws Exception {
		graph();
		SlotsCasino casino = launch();
		login();
		String uid = mgr().getCurrentUserID();
		// Asks for a level 2 ticket. The request to fb2 carries a ticketAsk naming fb1 as sender.
		// The test turns that same object into a ticketReply and queues it for the player's uid,
		// and resume collects it.
		helper().sendTicketRequest(2);
		waitFor(() -> requestTo("fb2") != null);
		JSONObject ask = new JSONObject(requestTo("fb2").getString("data"));
		assertEquals("ticketAsk", ask.getString("action"));
		assertEquals("2", ask.getString("level"));
		assertEquals("fb1", ask.getJSONObject("sender").getString("fbid"));
		JSONObject bob = new JSONObject().put("uid", "100009").put("fbid", "fb2").put("name", "Bob Ray");
		SocialServer.addTicket(uid, ask.put("action", "ticketReply").put("replier", bob));
		resume(casino);
		waitFor(() -> NativeCalls.last("setThreeFriendHeadImageNative") != null);
		// fb2's image fills the first of three slots, followed by two nulls and the level 2. The
		// server queue is empty afterwards.
		assertEquals(helper().getFBImagePath("fb2") + ",null,null,2", NativeCalls.last("setThreeFriendHeadImageNative"));
		assertEquals(0, SocialServer.pendingTickets(uid).length());
	}

	@Test
	public void ranking() throws Exception {
		graph();
		// Only fb2 has ranking data, so the reply holds one entry with FbID added and nothing for
		// fb3.
		SocialServer.putRemoteData("facebook", "fb2", "fb_ranking", "{\"Level\":9}");
		SlotsCasino casino = launch();
		login();
		helper().getRankingDataWithFIDs("fb2,fb3");
		waitFor(() -> NativeCalls.last("onGetRankingDataWithFIDsNative") != null);
		assertEquals("{\"ret\":0,\"data\":[{\"Level\":9,\"FbID\":\"fb2\"}]}", NativeCalls.last("onGetRankingDataWithFIDsNative"));
		// On resume the player's own ranking is uploaded under fb1 with the current UID inside.
		resume(casino);
		waitFor(() -> SocialServer.remoteData("facebook", "fb1", "fb_ranking") != null);
		assertEquals(mgr().getCurrentUserID(), new JSONObject(SocialServer.remoteData("facebook", "fb1", "fb_ranking")).getString("UID"));
		helper().facebookLogout();
		idle();
		// Logout removes the stored ranking token.
		assertNull(mgr().getNSDefaultValue("kFBRankingToken"));
	}
}
