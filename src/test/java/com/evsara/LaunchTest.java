/*
 * Drives the launch screen under Robolectric and checks how it hands control to SlotsCasino. Each
 * test starts SplashActivity with a main intent and lets the session request to GameServer run. It
 * then reads the next started activity from the application shadow to see whether and when the
 * casino is opened. Tests that replace the session.php handler clear it again in a finally block,
 * so later tests get the normal reply. The config manager and server helper singletons carry the
 * started flag, the session and the cached config from one step to the next.
 */
package com.evsara;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;

import com.drarelin.farmslots.SlotsCasino;
import com.evsara.apphelper.SplashActivity;
import com.evsara.apphelperbase.SNSGameHelperBase;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSServerHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.GameServer;

public class LaunchTest extends GameTestBase {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * getNextStartedActivity takes the intent off the queue, so each call returns a later start,
	 * or null when none is left.
	 */
	static Intent next() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/**
	 * setup() runs the activity through create, start, resume and visible before the controller is
	 * returned.
	 */
	static ActivityController<SplashActivity> splash(Intent intent) {
		return Robolectric.buildActivity(SplashActivity.class, intent).setup();
	}

	@Test
	public void launchOpensCasinoWithExtrasConfigAndSave() throws Exception {
		GameServer.setConfig("kLaunchLevel", 9);
		// The save text is hashed by the config manager so that it passes the load check, and its
		// extInfo entry lvl=7 should come back through getExtraInfoInt.
		try (OutputStream out = app().openFileOutput("save.dat", 0)) {
			out.write(SNSConfigManager.getConfigManager().addHashToSaveData("{\"extInfo\":{\"lvl\":7},\"data\":\"d\"}").getBytes());
		}
		SplashActivity s = splash(new Intent(Intent.ACTION_MAIN).putExtra("pushId", "42")).get();
		Intent[] casino = new Intent[1];
		// The casino is started only after the session reply, so the test polls; the lambda stores
		// the intent because next() consumes it.
		waitFor(() -> (casino[0] = next()) != null);
		assertEquals(SlotsCasino.class.getName(), casino[0].getComponent().getClassName());
		assertEquals("42", casino[0].getStringExtra("pushId"));
		assertEquals("logo", casino[0].getStringExtra("fromActivity"));
		assertTrue(s.isFinishing());
		Robolectric.buildActivity(SlotsCasino.class, casino[0]).setup();
		idle();
		assertTrue(SNSGameHelperBase.loadedSlotsCasino);
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		// The session key the client holds must map, on GameServer, to the same user ID the config
		// manager reports.
		assertEquals(mgr.getCurrentUserID(), GameServer.sessionUser(mgr.getSessionKey()));
		assertEquals(9, helper().getConfigInt("kLaunchLevel"));
		assertEquals(7, helper().getExtraInfoInt("lvl"));
	}

	@Test
	public void startWhileStoppedWaitsForRestart() throws Exception {
		CountDownLatch reply = new CountDownLatch(1);
		// The handler blocks for up to 10 seconds on the latch, so the session reply can only come
		// after the splash has been stopped.
		GameServer.addPath("/session.php", r -> { // no reply until the splash is stopped
			reply.await(10, TimeUnit.SECONDS);
			return null;
		});
		try {
			SNSConfigManager mgr = SNSConfigManager.getConfigManager();
			mgr.setContext(app());
			mgr.setRemoteConfig(new JSONObject().put("kBet", 7));
			ActivityController<SplashActivity> c = splash(new Intent(Intent.ACTION_MAIN));
			c.pause().stop();
			reply.countDown();
			waitFor(() -> SNSServerHelper.getHelper().getIsGameStarted());
			// The game counts as started, but nothing is opened while the splash is stopped; the
			// casino intent appears only on the restart below.
			assertNull(next());
			c.restart();
			assertEquals(SlotsCasino.class.getName(), next().getComponent().getClassName());
			// A second stop and restart opens nothing more, so the hand-over happens once.
			c.pause().stop().restart();
			assertNull(next());
			assertEquals(7, helper().getConfigInt("kBet")); // no session reply: cached config
		} finally {
			GameServer.addPath("/session.php", null);
		}
	}

	@Test
	public void secondSplashClosesAtOnce() throws Exception {
		int[] sessions = new int[1];
		GameServer.addPath("/session.php", r -> {
			sessions[0]++;
			return null;
		});
		try {
			// With the casino marked as already loaded, a new splash finishes during setup.
			SNSGameHelperBase.loadedSlotsCasino = true;
			assertTrue(splash(new Intent(Intent.ACTION_MAIN)).get().isFinishing());
			// The sleep and idle give a background session request time to reach the handler; a
			// count of zero shows that none was sent.
			Thread.sleep(300);
			idle();
			assertEquals(0, sessions[0]);
			assertFalse(SNSServerHelper.getHelper().getIsGameStarted());
			assertNull(next());
		} finally {
			GameServer.addPath("/session.php", null);
		}
	}

	@Test
	public void backOnSplashExits() throws Exception {
		SplashActivity s = splash(new Intent(Intent.ACTION_MAIN)).get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// A key event with repeat count 1 is consumed without killing the process; only the plain
		// press with repeat 0 exits and kills it.
		assertTrue(s.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent.changeTimeRepeat(back, 0, 1)));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertExits(() -> s.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// The session request still completes after the exit.
		waitFor(() -> SNSServerHelper.getHelper().getIsGameStarted());
	}
}
