/*
 * Launch splash screen that starts the backend sessions and later opens the SlotsCasino activity.
 * startGameScene remembers a launch requested while the activity is stopped and performs it in
 * onRestart.
 */
package com.evsara.apphelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.drarelin.farmslots.R;
import com.drarelin.farmslots.SlotsCasino;
import com.evsara.apphelperbase.SNSGameHelperBase;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSServerHelper;

public class SplashActivity extends Activity {

	boolean hangUp = false;
	boolean startGameOnHangUp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        SNSGameHelper.getHelper().testNativeMethod();
        
		//Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//Remove notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The title and fullscreen requests come before this, since window features must be
		// requested before content is set.
		setContentView(R.layout.activity_sns_loading);

		// When the casino is already loaded, the splash closes at once without starting any
		// session.
		if(!SNSGameHelperBase.loadedSlotsCasino)
		{
			SNSConfigManager.getConfigManager().setContext(this);
			SNSConfigManager.getConfigManager().getIDFA();
			startCheckingGameStatus();
		}
		else
			finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// hangUp is true between onStop and onRestart. A startGameScene call in that window only
		// sets startGameOnHangUp, which onRestart consumes once.
		hangUp = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		hangUp = false;
		if(startGameOnHangUp)
		{
			startGameOnHangUp = false;
			startGameScene();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_sns_loading, menu);
		return true;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    boolean keyBackRes = false;
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
	    {
	    	// Back without key repeat ends the whole process, not just this activity.
	    	android.os.Process.killProcess(android.os.Process.myPid());
		    System.exit(0);
		    keyBackRes =  true;
	    } 
	    else
	    	keyBackRes = super.onKeyDown(keyCode, event);
		return keyBackRes;
	};
	
	private void startCheckingGameStatus()
	{
		SNSGameHelper.getHelper().initSession(this);

		SNSServerHelper.getHelper().initSession(this);
	};
	
	public void startGameScene()
	{
		if(hangUp)
			startGameOnHangUp = true;
		else
			onBeginSyncWithServer();
	};

	public void onBeginSyncWithServer() 
	{
		Intent intent = new Intent();
		intent.setClass(SplashActivity.this, SlotsCasino.class);
		// Extras the splash was launched with are copied to SlotsCasino. Then fromActivity is set
		// to "logo", overriding any extra of that name. finish() removes the splash from the back
		// stack.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null)
		{
			intent.putExtras(bundle);
		}
		intent.putExtra("fromActivity", "logo");
		startActivity(intent);
		finish();
	}
}
