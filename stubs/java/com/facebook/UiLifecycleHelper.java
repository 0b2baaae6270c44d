/*
 * Stand-in for the Facebook SDK 3.x UiLifecycleHelper: keeps an active session and adds the
 * activity's status callback to it. The stand-in log-in needs no activity result or saved state.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		Session.getActiveSession();
	}

	public void onResume() {
		Session.getActiveSession().addCallback(callback);
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
