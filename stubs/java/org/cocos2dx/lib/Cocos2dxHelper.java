/*
 * Stand-in for the cocos2d-x engine's Cocos2dxHelper: runOnGLThread queues the task on the main
 * looper, which plays the GL thread here.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {
	public static void runOnGLThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
