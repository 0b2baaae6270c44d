package com.drarelin.ngage;

import android.content.Intent;
import android.util.Log;

class AchievementTask implements Runnable
{
	final nGage owner;
	private final String achievementId;
	private final int sortValue;

	AchievementTask(nGage sdk, String achievementId, int sortValue)
	{
		owner = sdk;
		this.achievementId = achievementId;
		this.sortValue = sortValue;
	}

	@Override
	public void run()
	{
		if(!owner.rewardsReady)
    	{
    		// Yields in a loop until account setup ends, holding no lock while it waits.
    		while(!owner.rewardsReady)
    			Thread.yield();    		
    	}
		
		// make sure everything is fine
		if(owner.api.errorMessage != null)
    	{
    		Log.e(nGage.TAG, owner.api.errorMessage);
    	}
    	else
    	{
    		// Keeps a second achievements screen from opening. nGageActivity clears the flag when
    		// no session exists and when it closes.
    		if(!owner.achievementsPending)
    		{  			   		
				// show
	    		owner.achievementsPending = true; 
	    		owner.api.achievementFilter = achievementId;
	    		owner.api.sortMode = sortValue;
	    		owner.api.prepareAchievements();
	    		
	    		Intent intent = new Intent(owner.activity, nGageActivity.class);
	    		owner.activity.startActivity(intent);
    		}
    	}
	}
}
