package com.drarelin.ngage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RelativeLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry point of the SDK. nGageActivity reaches it through getInstance(), so state set on any
 * other instance is not seen by that screen.
 */
public class nGage
{
	/******************** singleton instance ********************/
	static nGage instance;
	
	/**
	 * Creates the shared instance on the first call; every later call returns that same object.
	 */
	public static nGage getInstance()
	{
		if(instance == null)
		{
			instance = new nGage();
		}
		 
		return instance;
	}
	
	/******************** configurable fields ********************/
	// whether debug logging is enabled
	static boolean debugEnabled = true;
	static String TAG = "nGage";
	
	// the activity in which the sdk runs
	Activity activity, currentActivity;
	
	// main gui view object hosting the sdk interface
	RelativeLayout rootLayout;
	
	// our event listeners
	nGageDialogListener dialogListener;
	nGageListener rewardListener;
	nGageInterstitialListener interstitialListener;
	
	// game key passed to onCreate
	String gameKey;
	
	boolean dialogShown = false;
	
	boolean interstitialShown = false;
	
	String version = "116";
	String deviceId = null;
	final String apiKeyPrefName = "DT_api_key";
	
	String deviceIdSource = "";
	
	/******************** sdk fields ********************/
	boolean refreshData = false;
	Engagement engagement;
	RewardDialog rewardDialog;
	Interstitial interstitial;
	AdManager adManager;
	ApiClient api;
	boolean rewardsReady = false;
	boolean achievementsPending = false;
	boolean deviceIdGenerated = false;
	long timestamp;
	
	/******************** end of configurable fields ********************/
	public nGage()
    {
		api = new ApiClient(this);
    }
	
	public void completeAction(String actionId)
    {
    	// Sends a time of 0 with the flag false; the two-argument overload passes the caller's
    	// time with the flag true.
    	api.sendAction(actionId, 0, false);
    }
	
	public void completeAction(String actionId, long timestamp)
    {
    	api.sendAction(actionId, timestamp, true);
    }
	
	public String getDeviceID()
	{
		log("openUDID=" + deviceId);
		
		// Until AccountSetupTask stores an id, each call generates a fresh one and does not keep
		// it in deviceId.
		if (deviceId == null)
		{
			return api.generateDeviceId();
		}
		else
		{
			return deviceId;
		}			
	}
	
	public String getMessage()
	{
		return api.errorMessage;
	}
	
	public void getPendingRewards()
    {
    	// Defaults to start position 1 and limit 0.
    	getPendingRewards(1,0);
    }
	
	public void getPendingRewards(int startPosition, int limit)
    {
		// Until AccountSetupTask has finished, calls return with no callback, so early requests
		// are dropped rather than queued.
		if(!rewardsReady)
    	{
    		return;
    	}
		
    	if(rewardListener == null)
    	{
    		Log.e(TAG, "Callback is null. Call ngage.setRewardListener(callback class)");
    		return;
    	}
    	
    	// The request runs on a new thread, and the listener is called on that thread, not the UI
    	// thread.
    	new Thread(new Runnable()
		{		
			int startPosition, limit;
			
			// Copies the arguments into the Runnable so run() uses the values given at call time.
			public Runnable init(int startPosition, int limit)
			{
				this.startPosition = startPosition;
				this.limit = limit;
				return this;
			}
			
			@Override
			public void run()
			{	
				JSONArray rewards = null;
				MyApiResponse response = api.getRewards(startPosition, limit);

				// If data is not a JSON array, rewards stays null and a successful response still
				// hands null to the listener.
				try {rewards = new JSONArray(response.data);} catch (Exception e) { }
				
				if(response.success)
				{
					rewardListener.onRewardsFound(rewards);
				}
				else
				{
					rewardListener.onApiFailed(Reward.GET_IS_REWARD_CALL, response.errorMessage);
				}
			}

		}.init(startPosition, limit)).start();
    }
	
	/**
	 * Hidden methods (used only by the SDK)
	 */
	
	void logAdDataMissing()
	{
	}
	
	void loginUserWithOpenUDID()
	{
		JSONObject result = null;
		String data = api.createRequestData();
		
		try
		{
			result = new JSONObject(api.request("login", data));
			result = result.getJSONObject("result");
			
			// do what our api client wants us to do next
			api.handleResult(result);
		}
		catch(Exception e)
		{
			// Only errors after a "result" object was parsed are reported to the server; earlier
			// failures are only printed.
			if(result != null && api != null)
			{
				api.logError("login" + Log.getStackTraceString(e), result.toString());
			}
			 
			e.printStackTrace();
			
			// no session from the reply: the sdk is not set up, which getMessage tells
			if(api.session == null)
			{
				api.errorMessage = e.toString();
			}
		}		
	}
	
	static void log(String message)
	{
		// no debug output is written
	}
	
	void openLink(String url)
	{
		Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
		myIntent.setData(Uri.parse(url));
		// Starts from currentActivity, which nGageActivity replaces with itself while it is shown.
		currentActivity.startActivity(myIntent);
	}
	
	/***********events sent by the root gui view *********************/	

	/**
	 * The following method should be called when the onCreate() method of an activity is called. 
	 */
	public void onCreate(Activity host, String gameKey)
    {
    	// Only the first call, and the first after onDestroy, takes effect. Later calls keep the
    	// first host and game key and only tell dialogListener whether the API has no error message.
    	if (activity == null)
    	{			
    		activity = host;
    		currentActivity = activity;
    		
    		this.gameKey = gameKey;
    		    		
    		api.packageName = activity.getPackageName();  		
    		
    		if (rewardDialog == null)
    		{
    			rewardDialog = new RewardDialog(this);
    			interstitial = new Interstitial(this);
    		}
    		
    		if(adManager == null)
    		{
    			adManager = new AdManager(this);
    		}
    		
    		// rewardsReady is set to true when this task ends, whether or not account setup
    		// succeeded.
    		new Thread(new AccountSetupTask(this)).start();
    	}
    	else
    	{
    		log("Instance AlreadyCreated. Call ignored.");
    		
    		if(dialogListener != null)
    			dialogListener.willDialogShow(api.errorMessage == null);
    	}
    }
	
    /**
     * This method should be called when the onDestroy() of your app (main activity) is called
     */
    public void onDestroy()
    {		
		// the next onCreate, from a new host activity such as after a rotation, takes effect again
		activity = null;
    }
    
    /**
     * This method will handle the call back button action
     */
    public boolean onBackPressed()
    {
    	boolean handled = false;
    	
    	if(interstitial != null)
    	{
    		// A clickable container means the interstitial is still on screen.
    		// InterstitialDismisser clears the flag, so a second back press is not consumed.
    		if(interstitial.container.isClickable())
    		{
    			// Removing the views has to happen on the UI thread.
    			interstitial.sdk.currentActivity.runOnUiThread(new InterstitialDismisser(interstitial));
    			handled = true;
    		}
    	}
    	
    	return handled;
    }
   
    public void setRewardListener(nGageListener listener)
    {
    	rewardListener = listener;
    }
    
    public void setDialogListener(nGageDialogListener listener)
    {
    	dialogListener = listener;
    }
    
    public void setInterstitialListener(nGageInterstitialListener listener)
    {
    	interstitialListener = listener;
    }
    
    public void showDebugLog(boolean show)
    {
    	debugEnabled = show;
    }
    
    public void setDeviceID(String id)
	{
		// A host id replaces the current one only if none is set, it is empty, or it came from a
		// fallback source. A non-empty id from the host or from generateDeviceId is kept.
		if (deviceId == null || deviceId.equals("") || deviceIdGenerated) {
			deviceId = id;
		}
	}
		  	
    public void showAchievements(String filter)
    {
    	// Integer.MIN_VALUE is passed on as the sort mode when none is given.
    	showAchievements(filter, Integer.MIN_VALUE);
    }
    
    public void showAchievements()
    {
    	showAchievements(null, Integer.MIN_VALUE);
    }

    public void showAchievements(String filter, int sortMode)
    {    	
    	// Runs on its own thread because AchievementTask waits for account setup to finish.
    	new Thread(new AchievementTask(this, filter, sortMode)).start();
    }
    
    public void showIncentedInterstitial()
    {
    	api.sendRequest("getincentinterstitialclientside", ""); 
    }

    public void showIncentedInterstitial(String placementId)
    {
    	// A null placement id sends the same request as the no-argument overload.
    	if (placementId == null) {
        	api.sendRequest("getincentinterstitialclientside", ""); 
    	} else {
    		api.sendRequest("getincentinterstitialclientside", placementId);
    	}
    }
    
    public void showInterstitial()
    {
    	api.sendRequest("getinterstitialclientside", ""); 
    }

    public void showInterstitial(String placementId)
    {
    	if (placementId == null) {
        	api.sendRequest("getinterstitialclientside", ""); 
    	} else {
    		api.sendRequest("getinterstitialclientside", placementId);
    	}
    }
}
