package com.drarelin.ngage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

/**
 * Background setup started by nGage.onCreate. It settles the device id, then either creates an
 * account or logs in.
 */
class AccountSetupTask implements Runnable
{
	final nGage owner;

	AccountSetupTask(nGage sdk)
	{
		owner = sdk;
	}

	@Override
	public void run()
	{
		try
		{
			String method, apiKey;
			
			// generate a device id if necessary
			if(!owner.version.equals("112"))
			{
				String generatedId = owner.api.generateDeviceId();
				
				// An id set earlier through setDeviceID wins over the generated one.
				if (owner.deviceId == null)
				{
					owner.deviceId = generatedId;
				}
				
				// An empty id falls back to the Android id, then to readFallbackId. Both mark the
				// id as generated, so a later setDeviceID may replace it.
				if (owner.deviceId != null && owner.deviceId.equals(""))
				{
					// use Android Id as a backup
					owner.deviceId = owner.api.readAndroidId();
					owner.deviceIdGenerated = true;
				}
				
				if (owner.deviceId != null && owner.deviceId.equals(""))
				{
					// fallback if the id is still empty
					owner.deviceId = owner.api.readFallbackId();
					owner.deviceIdGenerated = true;
				}
			}
			
			// getPreferences keys the store to the host activity, so the marker is not shared with
			// other activities.
			SharedPreferences prefs = owner.activity.getPreferences(Context.MODE_PRIVATE);
			apiKey = prefs.getString(owner.apiKeyPrefName, "");
			
			// now setup an account for this device
			if(!apiKey.equals("usercreated"))
			{
				method = "create";
				String data = owner.api.createRequestData();
				
				JSONObject result = null;
				
				try
				{
					result = new JSONObject(owner.api.request(method, data));
					result = result.getJSONObject("result");
					
					if (result.getInt("success") == 1)
					{
						// remember that we have a valid device on the network
						SharedPreferences.Editor editor = owner.activity.getPreferences(Context.MODE_PRIVATE).edit();
						editor.putString(owner.apiKeyPrefName, "usercreated");
						editor.commit();						
					}
					
					// do what our api client wants us to do next
					owner.api.handleResult(result);
				} 
				catch(Exception e)
				{
					if(result != null)
					{
						owner.api.logError(method + Log.getStackTraceString(e), result.toString());
					}
					 
					e.printStackTrace();
					
					// no session from the reply: the sdk is not set up, which getMessage tells
					if(owner.api.session == null)
					{
						owner.api.errorMessage = e.toString();
					}
				}
			}
			else
			{
				owner.loginUserWithOpenUDID();
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// now we can finally start using this SDK
		owner.rewardsReady = true;
	}
}
