/*
 * Keeps a player's e-mail address and a tip-shown flag in the private preferences file
 * sns_bindmail. The tip dialog leads to the input dialog, and pressing OK there stores the trimmed
 * text.
 */
package com.evsara.snsutils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Binds an e-mail address to the player (kept on the device).
 */
public class SNSBindMailHelper {
	private static SNSBindMailHelper helper = null;

	public static synchronized SNSBindMailHelper getHelper() {
		if (helper == null)
			helper = new SNSBindMailHelper();
		return helper;
	}

	private SharedPreferences prefs() {
		return SNSConfigManager.getConfigManager().getContext().getSharedPreferences("sns_bindmail", Context.MODE_PRIVATE);
	}

	// asks for the address; OK (the neutral button of showDialog) stores what was entered
	public void bindEmail() {
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.showDialog(mgr.getLocalizedString("Bind Email"), mgr.getLocalizedString("Please enter your e-mail address:"),
				mgr.getLocalizedString("Cancel"), mgr.getLocalizedString("OK"), true, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel, the negative button, returns without storing anything.
						if (which != DialogInterface.BUTTON_NEUTRAL)
							return;
						// An empty entry is stored as an empty string, not removed.
						String mail = mgr.getShowDialogEditTextValue().trim();
						// apply updates the in-memory value at once and writes it to disk in the
						// background.
						prefs().edit().putString("email", mail).apply();
					}
				});
	}

	public String getBindedEmail() {
		// Null until an address has been stored.
		return prefs().getString("email", null);
	}

	public boolean isBindEmailTipShowed() {
		return prefs().getBoolean("tipShowed", false);
	}

	public void setIsBindEmailTipShowed(boolean flag) {
		prefs().edit().putBoolean("tipShowed", flag).apply();
	}

	/**
	 * Showing the tip does not set the tip-shown flag itself.
	 */
	public void showBindEmailTip() {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		mgr.showAlertDialog(mgr.getLocalizedString("Bind Email"),
				mgr.getLocalizedString("Bind your e-mail address to keep your game data safe."),
				new String[] { mgr.getLocalizedString("Bind"), mgr.getLocalizedString("Later") }, new SNSDialogListener() {
					@Override
					public void onButtonClick(int idx) {
						// Index 0 is the positive Bind button; Later only closes the dialog.
						if (idx == 0)
							bindEmail();
					}
				});
	}
}
