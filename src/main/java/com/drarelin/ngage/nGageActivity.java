/*
 * Hosts the achievements screen that AchievementTask starts: it finishes at once when the API has
 * no session, otherwise shows a full-screen Engagement view and refetches achievements on a resume
 * that follows a pause. It shares state with the nGage singleton, pointing currentActivity here
 * while open and restoring the host activity on destroy.
 */
package com.drarelin.ngage;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class nGageActivity extends Activity 
{
	nGage sdk;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		
		// get hold of the ngage instance
		sdk = nGage.getInstance();
		
		// if the api is not ready we abort
		if(sdk.api.session == null)
		{
			// Clearing the pending flag lets a later showAchievements open the screen again.
			sdk.achievementsPending = false;
			finish();
			return;
		}
		
		// openLink starts its view intent from currentActivity, so links open from this screen.
		sdk.currentActivity = this;
		
		// full screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// setup and initialize our views
		sdk.rootLayout = new RelativeLayout(getApplicationContext());
		sdk.engagement = new Engagement(this);
		sdk.rootLayout.addView(sdk.engagement);
	
		// show
		setContentView(sdk.rootLayout);
		
		nGage.log("onCreate Called");
	}
	
	@Override
	protected void onDestroy()
	{
		nGage.log("onDestroy...");
		sdk.refreshData = false;
		sdk.achievementsPending = false;
		sdk.currentActivity = sdk.activity;
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		nGage.log("onPause...");
		sdk.engagement.active = false;
		// Set on every pause so the next onResume refetches achievements.
		sdk.refreshData = true;
		super.onPause();
	}
	
	@Override
	protected void onResume() 
	{
		nGage.log("onResume...refreshData=" + sdk.refreshData);
		sdk.engagement.active = true;

		if(sdk.refreshData)
		{
			// get the latest achievements from the server
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{					
					MyApiResponse response = sdk.api.getAchievements();
					
					// With no data the flag is cleared and Engagement is left as it is; otherwise
					// the reply is passed to Engagement.init.
					if(response.data == null)
					{
						sdk.refreshData = false;
					}
					else
					{
						sdk.engagement.init(response.data);
					}
				}
				
			}).start();
		}
		
		super.onResume();
	}
}
