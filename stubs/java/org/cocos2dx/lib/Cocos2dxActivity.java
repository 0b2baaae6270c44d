/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity: an Activity whose "GL thread" is the main
 * looper here (the game itself is the native stand-in libgame).
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
	public void runOnGLThread(Runnable runnable) {
		Cocos2dxHelper.runOnGLThread(runnable);
	}
}
