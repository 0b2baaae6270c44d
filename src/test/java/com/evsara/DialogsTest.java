/*
 * Drives the game helper's dialog, notice, picker, mail and link calls under Robolectric and
 * checks each outcome on shown alerts, started intents or the native callbacks recorded by
 * NativeCalls. Each test launches the casino and then drains the intents that launch queued, so
 * started() afterwards sees only intents caused by the call under test. answer() and pick() act on
 * the newest alert, so each must follow the helper call that shows its dialog.
 */
package com.evsara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.drarelin.farmslots.SlotsCasino;

import org.json.JSONArray;
import org.junit.Test;

import java.util.Arrays;

import standin.GameServer;
import standin.NativeCalls;

public class DialogsTest extends GameTestBase {
	SlotsCasino casino;

	void start() throws Exception {
		casino = launch();
		// Draining here keeps started() from returning an intent left over from the launch instead
		// of one caused by the helper call being tested.
		while (shadowOf(casino).getNextStartedActivity() != null)
			;
	}

	Intent started() throws Exception {
		// A one-element array lets the lambda keep the intent it polled. A call that starts
		// nothing fails with timed out in waitFor rather than returning null.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(casino).getNextStartedActivity()) != null);
		return next[0];
	}

	static void answer(int button, String text) {
		// button is a DialogInterface.BUTTON_* constant. When text is not null, the alert's custom
		// view must be an EditText or the cast throws. The looper runs after the click so
		// callbacks posted by the listener are done before the caller asserts.
		AlertDialog d = alert();
		if (text != null)
			((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(button).performClick();
		idle();
	}

	static void pick(String item) {
		AlertDialog d = alert();
		// The label is looked up in the dialog's items to get the row position that is clicked. No
		// idle follows, because callers read NativeCalls straight after.
		shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf(item));
	}

	@Test
	public void dialogsAndScreens() throws Exception {
		// Two notices, the second without a title. The popup message below joins one line per
		// notice: the title where there is one, the id n2 for the other.
		GameServer.setConfig("kNoticeList", new JSONArray("[{\"id\":\"n1\",\"title\":\"Double coins\"},{\"id\":\"n2\"}]"));
		start();
		ViewGroup content = casino.findViewById(android.R.id.content);
		// Showing the loading view adds one child and hiding removes it. gameResourceLoaded then
		// takes away one view that was there before, so the count ends one below the start.
		int views = content.getChildCount();
		helper().showInGameLoadingView();
		assertEquals(views + 1, content.getChildCount());
		helper().hideInGameLoadingView();
		assertEquals(views, content.getChildCount());
		helper().gameResourceLoaded();
		assertEquals(views - 1, content.getChildCount());

		helper().showAlert("Your name?", "Profile", "OK", "Cancel", true);
		// The neutral button reports 1 followed by the typed text. alertCancelMapsToZero shows the
		// negative button reporting 0.
		answer(DialogInterface.BUTTON_NEUTRAL, "Bob");
		assertEquals("1,Bob", NativeCalls.last("alertCallBackNative"));

		// Both notices count as new until the popup has been shown, after which the count is 0.
		assertEquals(2, helper().getNewNoticeCount());
		helper().showNoticePopup();
		assertEquals("Double coins\nn2", shadowOf(alert()).getMessage());
		assertEquals(0, helper().getNewNoticeCount());

		helper().selectCountry();
		pick("Canada");
		// The picked label, its code and a third field are comma-joined into the native callback.
		assertEquals("Canada,CA,1", NativeCalls.last("selectCountryNative"));
		helper().selectGender();
		pick("Female");
		assertEquals("Female", NativeCalls.last("selectGenderNative"));

		helper().showRatingHint();
		answer(DialogInterface.BUTTON_POSITIVE, null);
		// The rating hint's positive button starts a view of the download link, compared as the
		// data string of the next started intent.
		assertEquals(helper().getAppDownloadLink(), started().getDataString());
	}

	@Test
	public void alertCancelMapsToZero() throws Exception {
		start();
		helper().showAlert("Quit?", "Exit", "Yes", "No", false);
		answer(DialogInterface.BUTTON_NEGATIVE, null);
		// Nothing was typed, so the text after the comma is empty.
		assertEquals("0,", NativeCalls.last("alertCallBackNative"));
	}

	@Test
	public void mailAndLinks() throws Exception {
		start();
		// Read before mailing because the support mail's subject must contain this UID.
		String uid = helper().getCurrentUserID();
		helper().writeEmailToSupport();
		Intent mail = started();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("UID: " + uid));
		helper().showInviteFriends();
		assertTrue(started().getStringExtra(Intent.EXTRA_TEXT).endsWith(" market://details?id=com.drarelin.farmslots"));
		helper().sendEmail("bob@mail.example", "Hi", "See you");
		mail = started();
		// Address, subject and body are joined with spaces so that one assertion checks all three
		// fields of the sendEmail intent.
		assertEquals("bob@mail.example Hi See you", mail.getData().getSchemeSpecificPart() + " "
				+ mail.getStringExtra(Intent.EXTRA_SUBJECT) + " " + mail.getStringExtra(Intent.EXTRA_TEXT));
		helper().openURL("http://farm.example/news");
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW + " http://farm.example/news", view.getAction() + " " + view.getDataString());

		// The tip flag starts false in the fresh state and is true after the explicit setter,
		// whatever showing the tip does to it.
		assertFalse(helper().isBindEmailTipShowed());
		helper().showBindEmailTip();
		helper().setIsBindEmailTipShowed(true);
		assertTrue(helper().isBindEmailTipShowed());
		// Two dialogs are answered in turn: the tip's positive button, then the address prompt's
		// neutral button with an address typed in, which getBindedEmail then returns.
		answer(DialogInterface.BUTTON_POSITIVE, null);
		answer(DialogInterface.BUTTON_NEUTRAL, "ann@mail.example");
		assertEquals("ann@mail.example", helper().getBindedEmail());
	}
}
