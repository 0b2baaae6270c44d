/*
 * Runs the whole launch once and prints each screen it passes through with its extras, followed by
 * the session state left in the config manager. Its only check is that the casino was opened from
 * the logo screen.
 */
package com.evsara;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import com.drarelin.farmslots.SlotsCasino;
import com.evsara.apphelper.SplashActivity;
import com.evsara.snsutils.SNSConfigManager;

import org.junit.Test;

/**
 * Starts the game as the launcher does and follows it to SlotsCasino (not a test; run it with
 * mvn -B test -Dtest=Launcher).
 */
public class Launcher extends GameTestBase {
	@Test
	public void start() throws Exception {
		System.out.println("screen: " + SplashActivity.class.getName());
		SlotsCasino casino = launch();
		for (Intent screen : screens)
			System.out.println("screen: " + screen.getComponent().getClassName() + " " + extras(screen));
		assertEquals("logo", casino.getIntent().getStringExtra("fromActivity"));
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		System.out.println("game server: user id " + mgr.getCurrentUserID() + ", session key " + mgr.getSessionKey()
				+ ", server time " + mgr.getCurrentTime() + ", context " + mgr.getContext().getClass().getName());
	}

	/**
	 * Formats the extras as {key=value, ...}, in the bundle's key order; a null bundle gives {}.
	 * The builder holds only the opening brace until the first entry, so the length check puts a
	 * separator before every entry except the first, e.g. {pushId=42, fromActivity=logo}.
	 */
	static String extras(Intent intent) {
		Bundle b = intent.getExtras();
		StringBuilder s = new StringBuilder("{");
		if (b != null)
			for (String key : b.keySet())
				s.append(s.length() > 1 ? ", " : "").append(key).append('=').append(b.get(key));
		return s.append('}').toString();
	}
}
