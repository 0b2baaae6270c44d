/*
 * Checks the rule-bound side of the social jobs: what a bind reply does to the account, once-a-day
 * limits on invites and gifts, requests handed in at launch through the request_ids extra,
 * unlock-ticket replies and ranking errors. It reuses FacebookTest's static helpers on the state
 * that GameTestBase resets before each test. Day limits are crossed by adding 86400 seconds to the
 * game clock with addCurrentTime, not by waiting. Completion of asynchronous steps is detected by
 * polling server state or the native call log with waitFor.
 */
package com.evsara;

import static com.evsara.FacebookTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.drarelin.farmslots.SlotsCasino;
import com.evsara.apphelperbase.SNSGameHelperBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.FacebookGraph;
import standin.NativeCalls;
import standin.SocialServer;

/** Rules of the Facebook jobs: bind replies, daily limits, incoming requests, tickets, ranking errors. */
public class FacebookRulesTest extends GameTestBase {
	static SlotsCasino launchWith(String requestId) throws Exception {
		// The flag goes back to false so a second launch in one test starts from the same value as
		// the first. A new instance is made because launch is an instance method. The ids are one
		// string, comma-separated when there are several.
		SNSGameHelperBase.loadedSlotsCasino = false;
		return new FacebookRulesTest().launch(new Intent(Intent.ACTION_MAIN).putExtra("request_ids", requestId));
	}

	static JSONObject user(String uid, String fbid, String name) throws Exception {
		return new JSONObject().put("uid", uid).put("fbid", fbid).put("name", name);
	}

	static int pickers() {
		// Runs the looper first so that pickers posted by callbacks are counted.
		idle();
		int n = 0;
		// Shown alerts with a list view are the friend pickers. Each shown dialog must be an
		// AlertDialog or the cast throws. The count does not fall when a picker is closed, so
		// tests compare it with a running total.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (((AlertDialog) d).getListView() != null)
				n++;
		return n;
	}

	@Test
	public void bindReplies() throws Exception {
		graph();
		launch();
		String uid = mgr().getCurrentUserID();
		// fb1 is bound to the player's own uid first, so logging in keeps the account and the
		// switch prompt never appears.
		SocialServer.bind("fb1", uid);
		login();
		assertEquals(uid, mgr().getNSDefaultValue("kFBBindUID"));
		assertFalse(shown("You've connected to an existing account"));
		helper().facebookLogout();
		idle();
		// Clearing the stored bind uid lets the wait below see 100777 arrive rather than the old
		// value.
		mgr().setNSDefaultValue("kFBBindUID", null);
		SocialServer.bind("fb1", "100777");
		helper().facebookLogin();
		waitFor(() -> "100777".equals(mgr().getNSDefaultValue("kFBBindUID")));
		AlertDialog ask = alert();
		assertEquals("You've connected to an existing account before(UID:100777), will you switch to that account now?", message(ask));
		// Accepting the switch makes 100777 the current user and clears the session key. A further
		// alert then asks for a restart.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("100777", mgr().getCurrentUserID());
		assertNull(mgr().getSessionKey());
		assertEquals("OK, you must restart the game to continue with the original account.", message(alert()));
	}

	@Test
	public void customFeedAndInviteOrFeedOnceADay() throws Exception {
		graph();
		launch();
		String feed = "{\"name\":\"Big win\",\"link\":\"http://win.example/\"}";
		// While logged out this call only logs in: the bind uid appears but nothing is posted. The
		// second call, now logged in, makes the post.
		helper().facebookPublishCustomFeed(feed);
		waitFor(() -> mgr().getNSDefaultValue("kFBBindUID") != null);
		assertEquals("logged out: log-in only", 0, FacebookGraph.posts().length());
		helper().facebookPublishCustomFeed(feed);
		waitFor(() -> FacebookGraph.posts().length() == 1);
		assertEquals("Big win", FacebookGraph.posts().getJSONObject(0).getString("name"));
		helper().facebookInviteOrFeed();
		// The first invite of the day goes to the friend who does not play, fb3, and grants the
		// invite prize. The next call on the same day is refused by alert and sends nothing, so
		// the count stays at 1 until a day is added.
		waitFor(() -> requestTo("fb3") != null);
		assertTrue(shown("Thanks for inviting friend, you've got 1000 "));
		helper().facebookInviteOrFeed();
		assertEquals("You've invited friends today, please try again tomorrow", message(alert()));
		assertEquals(1, FacebookGraph.requests().length());
		helper().addCurrentTime(86400);
		helper().facebookInviteOrFeed();
		waitFor(() -> FacebookGraph.requests().length() == 2);
	}

	@Test
	public void dailyGiftThrottles() throws Exception {
		graph();
		launch();
		login();
		helper().sendGiftToFriends();
		// No picker on the day of connecting; one day later the picker is shown.
		assertEquals("not on the day of connecting", 0, pickers());
		helper().addCurrentTime(86400);
		helper().sendGiftToFriends();
		waitFor(() -> pickers() == 1);
		// Cancelling the picker still uses up the day: the next call adds no picker, and no
		// request was sent.
		alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		helper().sendGiftToFriends();
		assertEquals("once a day", 1, pickers());
		assertEquals(0, FacebookGraph.requests().length());
		helper().addCurrentTime(86400);
		// With kDisableFBDailyGiftHint at 1 the picker stays hidden even on a new day. Setting it
		// back to 0 on that same day shows it.
		helper().setConfigInt("kDisableFBDailyGiftHint", 1);
		helper().sendGiftToFriends();
		assertEquals("switched off", 1, pickers());
		helper().setConfigInt("kDisableFBDailyGiftHint", 0);
		helper().sendGiftToFriends();
		waitFor(() -> pickers() == 2);
		// Picks the first friend and confirms. No kFacebookRequestPrize is configured here, so the
		// request to fb2 has no data field, unlike in FacebookTest.sharing.
		shadowOf(alert()).clickOnItem(0);
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse("no prize set: no data", requestTo("fb2").has("data"));
	}

	@Test
	public void incomingJsonGiftAndTicketAsk() throws Exception {
		graph();
		// A JSON gift payload with type 1 and count 300 gives addGameResourceNative(1,300) and the
		// coins message. gift2 below uses the compact 1:50 form, which gives (1,50).
		String gift = FacebookGraph.addRequest("fb2", "Bob Ray", "A gift", "{\"type\":\"1\",\"count\":\"300\"}");
		launchWith(gift);
		// A handled request is removed from the graph, so its absence marks completion.
		waitFor(() -> !FacebookGraph.hasRequest(gift));
		assertTrue(NativeCalls.all().contains("addGameResourceNative(1,300)"));
		assertTrue(shown("Bob Ray sent you 300 coins as a gift!"));
		// A ticketAsk from fb2 carrying the asker's uid 100050. Accepting it must yield a
		// ticketReply both on the social server for 100050 and as a request back to fb2.
		JSONObject askData = new JSONObject().put("action", "ticketAsk").put("level", "1").put("uid", "100050").put("sender", user("100050", "fb2", "Bob Ray"));
		String ask = FacebookGraph.addRequest("fb2", "Bob Ray", "Help me", askData.toString()), gift2 = FacebookGraph.addRequest("fb3", "Cid Ho", "A gift", "1:50");
		launchWith(ask + "," + gift2);	// logged in now: each id is fetched
		waitFor(() -> !FacebookGraph.hasRequest(ask) && !FacebookGraph.hasRequest(gift2));
		assertTrue(NativeCalls.all().contains("addGameResourceNative(1,50)"));
		AlertDialog help = alert();
		assertEquals("Your friends(Bob Ray) ask for your help. Will you help them?", message(help));
		help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> SocialServer.pendingTickets("100050").length() == 1 && requestTo("fb2") != null);
		// Both copies of the reply must name fb1, the logged-in player, as replier.
		for (JSONObject reply : new JSONObject[] { SocialServer.pendingTickets("100050").getJSONObject(0), new JSONObject(requestTo("fb2").getString("data")) }) {
			assertEquals("ticketReply", reply.getString("action"));
			assertEquals("fb1", reply.getJSONObject("replier").getString("fbid"));
		}
	}

	@Test
	public void ticketLimitAndRepeats() throws Exception {
		graph();
		// Template reply for level 3. Each use copies it through toString, so putting a replier
		// into one copy leaves the template and the others unchanged.
		JSONObject reply = new JSONObject().put("action", "ticketReply").put("level", "3");
		String bob = FacebookGraph.addRequest("fb2", "Bob Ray", "Ticket", new JSONObject(reply.toString()).put("replier", user("9", "fb2", "Bob Ray")).toString());
		SlotsCasino casino = launchWith(bob);
		waitFor(() -> NativeCalls.last("setThreeFriendHeadImageNative") != null);
		// The launch request fills the first head image slot and leaves the other two null. The
		// last field is the reply level, 3.
		assertEquals(helper().getFBImagePath("fb2") + ",null,null,3", NativeCalls.last("setThreeFriendHeadImageNative"));
		String uid = mgr().getCurrentUserID();
		String[][] friends = { { "fb2", "Bob Ray" }, { "fb3", "Cid Ho" }, { "fb4", "Dan Wu" }, { "fb5", "Eve Ng" } };
		// Four more replies are queued on the server, the first again from fb2. After resume only
		// fb2, fb3 and fb4 fill the slots, and unlock_ticket_3 holds three entries, so the repeat
		// and fb5 add nothing.
		for (String[] f : friends)
			SocialServer.addTicket(uid, new JSONObject(reply.toString()).put("replier", user("9", f[0], f[1])));
		resume(casino);
		// An empty server queue together with kPendingTicketRequest at 0 marks the resume fetch as
		// finished.
		waitFor(() -> SocialServer.pendingTickets(uid).length() == 0 && "0".equals(mgr().getNSDefaultValue("kPendingTicketRequest")));
		idle();
		assertEquals(helper().getFBImagePath("fb2") + "," + helper().getFBImagePath("fb3") + "," + helper().getFBImagePath("fb4") + ",3",
				NativeCalls.last("setThreeFriendHeadImageNative"));
		assertEquals(3, ((JSONArray) helper().getExtraInfo("unlock_ticket_3")).length());
	}

	@Test
	public void rankingFailures() throws Exception {
		graph();
		launch();
		helper().getRankingDataWithFIDs("fb2");
		// Both replies have the same text, so each wait counts the calls to tell the second reply
		// from the first.
		waitFor(() -> NativeCalls.count("onGetRankingDataWithFIDsNative") == 1);
		assertEquals("logged out", "{\"ret\":1}", NativeCalls.last("onGetRankingDataWithFIDsNative"));
		login();
		// The auth service is made to fail after login. The ranking call again answers ret 1, and
		// no ranking token is stored.
		SocialServer.authDown = true;
		helper().getRankingDataWithFIDs("fb2");
		waitFor(() -> NativeCalls.count("onGetRankingDataWithFIDsNative") == 2);
		assertEquals("auth failed", "{\"ret\":1}", NativeCalls.last("onGetRankingDataWithFIDsNative"));
		assertNull(mgr().getNSDefaultValue("kFBRankingToken"));
	}
}
