/*
 * Checks the game helper's save path. saveGame stores the game data and extra info with a hash
 * that the config manager verifies, and loading keeps data only when it passes that check. Loaded
 * data reaches getGameResource only after onGameSceneLoaded or loadGameData. The lifecycle test
 * follows the helper's start, background, foreground, resume and destroy callbacks to native
 * calls, uploads and log output.
 */
package com.evsara;

import static org.junit.Assert.*;

import com.drarelin.farmslots.SlotsCasino;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSServerHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;


import standin.GameServer;
import standin.NativeCalls;

public class SaveTest extends GameTestBase {
	@Test
	public void saveAndLoadBack() throws Exception {
		launch();
		SNSGameHelper h = helper();
		h.setGameData("{\"res\":{\"1\":1234}}");
		h.setExtraInfo("k", "v");
		h.saveGame();
		assertTrue(SNSConfigManager.getConfigManager().verifySaveDataWithHash(h.getGameDataString()));
		h.setGameData(null);
		h.setExtraInfo("k", null);
		// loadSaveData alone leaves resources at 0; onGameSceneLoaded is what applies them.
		h.loadSaveData();
		assertEquals(0, h.getGameResource(1));
		h.onGameSceneLoaded();
		assertEquals(1234, h.getGameResource(1));
		assertEquals("v", h.getExtraInfoString("k"));
		h.setGameData("{\"res\":{\"2\":7}}");
		String exported = h.exportToString();
		h.setGameData(null);
		assertTrue(h.importFromString(exported));
		h.loadGameData();
		assertEquals(7, h.getGameResource(2));
	}

	@Test
	public void saveCounterAndTamperedSave() throws Exception {
		launch();
		SNSGameHelper h = helper();
		h.setGameData("{\"res\":{\"1\":50}}");
		h.saveGame();
		h.saveGame();
		// The reported count is one above the counter: two saves give 3, and setCnt(10) gives 11.
		assertEquals(3, h.getUserDataCnt());
		h.setCnt(10);
		assertEquals(11, h.getUserDataCnt());
		String text = h.getGameDataString();
		// Editing a value without rehashing breaks the hash, so loading yields 0; saving the
		// original text again restores 50.
		h.saveGame(text.replace("50", "99"));
		h.loadGameData();
		assertEquals(0, h.getGameResource(1));
		h.saveGame(text);
		h.loadGameData();
		assertEquals(50, h.getGameResource(1));
	}

	@Test
	public void lifecycleForwards() throws Exception {
		SlotsCasino casino = launch();
		SNSGameHelper h = helper();
		String uid = SNSConfigManager.getConfigManager().getCurrentUserID();
		NativeCalls.clear();
		h.onStart();
		assertEquals(1, NativeCalls.count("onResumeFromBackgroundNative"));
		h.setGameData("{\"res\":{\"1\":5}}");
		h.onGoesBackground();
		// Going to the background uploads the exported data for this user and asks native for
		// session stats once.
		waitFor(() -> GameServer.savedData(uid) != null && NativeCalls.count("getSessionStatNative") == 1);
		assertEquals(h.exportToString(), GameServer.savedData(uid));
		// Version 2 of the coupon item file is fetched when the game comes back to the foreground.
		GameServer.setItemFile("item_coupons_new", "[{\"ID\":\"c9\"}]", 2);
		h.onGoesForground();
		assertEquals(2, NativeCalls.count("onResumeFromBackgroundNative"));
		waitFor(() -> h.getCouponInfo("c9") != null);
		h.onResume();
		h.handleActivityResult(7, -1, null);
		assertTrue(ShadowLog.getLogsForTag("SNSConfigManager").stream().anyMatch(l -> l.msg.equals("activity result 7/-1")));
		h.displayBriefMemory();
		assertEquals(3, ShadowLog.getLogsForTag("memory").size());
		h.onBackPressed();
		assertTrue(casino.isFinishing());
		// onDestroy calls native destroy once and clears the started flag; exitGame calls native
		// destroy a second time and exits.
		h.onDestroy();
		assertEquals(1, NativeCalls.count("onDestroyNative"));
		assertFalse(SNSServerHelper.getHelper().getIsGameStarted());
		assertExits(h::exitGame);
		assertEquals(2, NativeCalls.count("onDestroyNative"));
	}
}
