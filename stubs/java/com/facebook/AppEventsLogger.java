/*
 * Stand-in for the Facebook SDK 3.x AppEventsLogger: the app-activation event is not recorded.
 */
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
	public static void activateApp(Context context) {
	}
}
