package com.evsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.drarelin.farmslots.SlotsCasino;
import com.evsara.apphelper.SplashActivity;
import com.evsara.snsutils.SNSConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import standin.StandInServer;

/**
 * Starts the game as the launcher does and follows it to SlotsCasino (not a test; run it with
 * mvn -B test -Dtest=Launcher).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void launch() throws Exception {
		StandInServer.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		System.out.println("screen: " + SplashActivity.class.getName() + " " + extras(launch));
		Robolectric.buildActivity(SplashActivity.class, launch).setup();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent next = null;
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			next = app.getNextStartedActivity();
			if (next != null) {
				System.out.println("screen: " + next.getComponent().getClassName() + " " + extras(next));
				if (next.getComponent().getClassName().equals(SlotsCasino.class.getName()))
					break;
			}
		}
		assertNotNull("SlotsCasino not started", next);
		assertEquals(SlotsCasino.class.getName(), next.getComponent().getClassName());
		assertEquals("logo", next.getStringExtra("fromActivity"));
		SlotsCasino casino = Robolectric.buildActivity(SlotsCasino.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		System.out.println("game server: user id " + mgr.getCurrentUserID() + ", session key " + mgr.getSessionKey()
				+ ", context " + mgr.getContext().getClass().getName() + (casino.isFinishing() ? " (finishing)" : ""));
	}

	static String extras(Intent intent) {
		Bundle b = intent.getExtras();
		StringBuilder s = new StringBuilder("{");
		if (b != null)
			for (String key : b.keySet())
				s.append(s.length() > 1 ? ", " : "").append(key).append('=').append(b.get(key));
		return s.append('}').toString();
	}
}
