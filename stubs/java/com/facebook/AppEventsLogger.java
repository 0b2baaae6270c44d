/*
 * Stand-in for the Facebook SDK 3.x AppEventsLogger: the app-activation event is counted in
 * standin.FacebookGraph.activations.
 */
package com.facebook;

import android.content.Context;

import standin.FacebookGraph;

public class AppEventsLogger {
	public static void activateApp(Context context) {
		FacebookGraph.activations++;
	}
}
