/*
 * Base of the game tests. Before each test it restarts and empties the standin servers, clears
 * recorded events and native calls, and nulls by reflection the non-final static object fields of
 * the listed helper classes. launch() then walks the real start-up path from the splash activity
 * to the casino. idle, waitFor and alert let tests run the main looper until posted work has run.
 * Subclasses reach the game through helper() and read dialogs with alert() and message().
 */
package com.evsara;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.drarelin.farmslots.SlotsCasino;
import com.drarelin.ngage.nGage;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.SplashActivity;
import com.evsara.apphelperbase.SNSGameHelperBase;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.FacebookGraph;
import standin.NativeCalls;
import standin.PlayBillingService;
import standin.StandInServer;

/** Shared set-up of the game tests: stand-ins cleared, singletons dropped, native state new. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	/** The screens started on the way to the casino. */
	protected final List<Intent> screens = new ArrayList<Intent>();

	@Before
	public void setUpGame() throws Exception {
		StandInServer.start();
		StandInServer.reset();
		PlayBillingService.reset();
		FacebookGraph.reset();
		MobclickAgent.events.clear();
		for (String name : new String[] { "com.evsara.apphelper.SNSGameHelper", "com.evsara.apphelperbase.SNSGameHelperBase",
				"com.evsara.apphelper.FBOperationHelper", "com.drarelin.ngage.nGage" })
			dropSingletons(Class.forName(name));
		for (String name : new String[] { "SNSConfigManager", "SNSServerHelper", "SNSLoadItemsRequest", "SNSStatsHelper",
				"SNSGoogleBillingHelper", "SNSFacebookHelper", "SNSRemoteDataHelper", "SNSFriendMultiReqsHelper", "SNSUMengHelper",
				"SNSBindMailHelper", "SNSPromotionViewController", "SNSAmazonAdsHelper", "SNSAmazonGameCircleHelper", "AdHelperAppEngage" })
			dropSingletons(Class.forName("com.evsara.snsutils." + name));
		// dropSingletons leaves primitive statics alone, so this flag is set back by hand.
		SNSGameHelperBase.loadedSlotsCasino = false;
		helper().testNativeMethod();
		helper().setGameData(null);
		// Cleared last so that native calls made by the set-up steps above never count in a test's
		// assertions.
		NativeCalls.clear();
	}

	static void dropSingletons(Class<?> c) throws Exception {
		for (Field f : c.getDeclaredFields()) {
			int m = f.getModifiers();
			// Final fields, primitives and Strings are kept. Any other static, such as a cached
			// instance or a static collection, is set to null.
			if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive() && f.getType() != String.class) {
				f.setAccessible(true);
				f.set(null, null);
			}
		}
	}

	protected static SNSGameHelper helper() {
		return SNSGameHelper.getHelper();
	}

	/** Starts the game from the splash as the launcher does and returns the casino it opens. */
	protected SlotsCasino launch() throws Exception {
		return launch(new Intent(Intent.ACTION_MAIN));
	}

	/** As launch(), from the given launcher intent (its extras go on to the casino). */
	protected SlotsCasino launch(Intent start) throws Exception {
		// setup takes the splash activity through create, start and resume. The loop then pulls
		// started intents from the application queue, keeping each in screens, until one targets
		// SlotsCasino.
		Robolectric.buildActivity(SplashActivity.class, start).setup();
		waitFor(() -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null)
				screens.add(next);
			return next != null && next.getComponent().getClassName().equals(SlotsCasino.class.getName());
		});
		// The casino is built from the last kept intent, the one that matched, so any extras it
		// carries reach the casino.
		SlotsCasino casino = Robolectric.buildActivity(SlotsCasino.class, screens.get(screens.size() - 1)).setup().get();
		idle();
		return casino;
	}

	protected static void idle() {
		// Runs the tasks on the main looper that are due now, including ones they post for now,
		// but not those scheduled later.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected static void waitFor(BooleanSupplier condition) throws Exception {
		// The condition is tested before the looper runs, so one that already holds returns at
		// once. 1000 rounds of a 10 ms sleep make up the 10 s limit. The sleep gives background
		// threads time between looper runs.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("timed out", i < 1000);
			idle();
			Thread.sleep(10);
		}
	}

	/** Runs the action and asserts that it ends the process with System.exit(0). */
	@SuppressWarnings("removal")
	public static void assertExits(Runnable action) {
		SecurityManager old = System.getSecurityManager();
		// Every permission is allowed except exit, which throws with the status so that the catch
		// can compare it with exit 0.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			// fail throws an AssertionError, not a SecurityException, so it passes the catch. The
			// old manager is restored in finally either way.
			org.junit.Assert.fail("no exit");
		} catch (SecurityException e) {
			org.junit.Assert.assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
	}

	protected static String message(android.app.Dialog d) {
		// valueOf turns a missing message into the text null instead of throwing.
		return String.valueOf(shadowOf((AlertDialog) d).getMessage());
	}

	/** The newest alert, after the looper ran. */
	protected static AlertDialog alert() {
		idle();
		// null when no alert has been shown yet; sharing waits for a non-null value for this
		// reason.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}
}
