/*
 * Performs the sdk's HTTP calls and keeps its session. request does a GET or a form POST and
 * returns the reply text, call adds the session and unwraps the reply's "result" object, and fetch
 * turns that into a MyApiResponse. handleResult sets the session, which call needs, and passes any
 * reward in a reply to the reward dialog. Device ids are kept in the app's preferences.
 */
package com.drarelin.ngage;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * HTTP layer of the sdk: every call is synchronous and runs on a worker thread.
 */
class ApiClient
{
	final nGage sdk;
	boolean requestRunning = false;
	String errorMessage, achievementFilter, packageName, session;
	/**
	 * Integer.MIN_VALUE means no sort order, so getAchievements then sends no sort parameter.
	 */
	int sortMode = Integer.MIN_VALUE;
	
	// achievements fetched by prepareAchievements for the next Engagement
	String achievements;
	
	ApiClient(nGage sdk)
	{
		this.sdk = sdk;
	}
	
	String getBaseUrl()
	{
		return "http://ngage.example/api";
	}
	
	/**
	 * Data starting with "http" is a full URL to GET; any other data is posted to the method.
	 */
	String request(String method, String data) throws Exception
	{
		boolean get = data.startsWith("http");
		HttpURLConnection connection = (HttpURLConnection)new URL(get ? data : getBaseUrl() + "/" + method).openConnection();
		if (!get)
		{
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(data.getBytes("UTF-8"));
			out.close();
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		StringBuilder reply = new StringBuilder();
		// readLine drops line ends, so each line gets a newline back and the text always ends with
		// one.
		for (String line; (line = in.readLine()) != null; )
			reply.append(line).append('\n');
		in.close();
		return reply.toString();
	}
	
	// posts the method with the session and returns the reply's "result"
	JSONObject call(String method, String params) throws Exception
	{
		// params must begin with "&" because they are joined straight onto the session field:
		// "&start=0&limit=10" gives session=<s>&start=0&limit=10. A reply without a "result"
		// object throws.
		return new JSONObject(request(method, "session=" + Uri.encode(session) + params)).getJSONObject("result");
	}
	
	MyApiResponse fetch(String method, String params, String key)
	{
		MyApiResponse response = new MyApiResponse();
		// Never throws: on any failure success stays false, data stays null and errorMessage holds
		// the exception's message.
		try
		{
			JSONObject result = call(method, params);
			JSONArray data = result.optJSONArray(key);
			response.success = result.optInt("success") == 1;
			response.errorMessage = result.optString("error", null);
			response.data = data == null ? null : data.toString();
		}
		catch (Exception e)
		{
			response.errorMessage = e.getMessage();
		}
		return response;
	}
	
	String createRequestData()
	{
		return "device_id=" + Uri.encode(sdk.deviceId) + "&game_key=" + Uri.encode(sdk.gameKey) + "&package=" + Uri.encode(packageName) + "&version=" + sdk.version;
	}
	
	/**
	 * Result of create/login: keeps the session or the error, and shows a reward it carries.
	 */
	void handleResult(JSONObject result) throws Exception
	{
		// Success needs "success" equal to 1; otherwise the error text, or "login failed" when it
		// is absent, is kept and the session is cleared.
		errorMessage = result.optInt("success") == 1 ? null : result.optString("error", "login failed");
		session = errorMessage == null ? result.getString("session") : null;
		// Called in both outcomes; the dialog returns at once when the reply has no reward.
		sdk.rewardDialog.show(result.optJSONObject("reward"));
	}
	
	void logError(String message, String data)
	{
		try
		{
			request("log_error", "device_id=" + Uri.encode(sdk.deviceId) + "&message=" + Uri.encode(message) + "&data=" + Uri.encode(data));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// an id of the device kept in the app's preferences, made once
	String storedId(String key)
	{
		SharedPreferences prefs = sdk.activity.getSharedPreferences("ngage_ids", Context.MODE_PRIVATE);
		// The first call for a key stores a random UUID without dashes, and commit writes it at
		// once, so later calls return the same id.
		if (!prefs.contains(key))
			prefs.edit().putString(key, UUID.randomUUID().toString().replace("-", "")).commit();
		return prefs.getString(key, "");
	}
	
	/**
	 * The open device id; empty while the sdk has no activity.
	 */
	String generateDeviceId()
	{
		return sdk.activity == null ? "" : storedId("openudid");
	}
	
	String readAndroidId()
	{
		String id = Settings.Secure.getString(sdk.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
	
	String readFallbackId()
	{
		return storedId("fallback");
	}
	
	void sendAction(final String actionId, final long timestamp, final boolean hasTimestamp)
	{
		// The action is reported on its own thread, so the caller never waits; failures are only
		// printed.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The timestamp is sent only when hasTimestamp is set, so a timestamp of 0 can
					// still be sent.
					JSONObject result = call("action", "&action_id=" + Uri.encode(actionId) + (hasTimestamp ? "&timestamp=" + timestamp : ""));
					sdk.rewardDialog.show(result.optJSONObject("reward"));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	MyApiResponse getRewards(int startPosition, int limit)
	{
		return fetch("rewards", "&start=" + startPosition + "&limit=" + limit, "rewards");
	}
	
	MyApiResponse getAchievements()
	{
		String params = achievementFilter == null ? "" : "&filter=" + Uri.encode(achievementFilter);
		// Filter and sort are both optional: filter "daily" with sort 2 gives the params
		// "&filter=daily&sort=2".
		return fetch("achievements", sortMode == Integer.MIN_VALUE ? params : params + "&sort=" + sortMode, "achievements");
	}
	
	void prepareAchievements()
	{
		// A failed fetch leaves this null, which Engagement shows as an empty list.
		achievements = getAchievements().data;
	}
	
	void sendRequest(String method, String placementId)
	{
		new Thread(new CustomTextTask(this, placementId, method)).start();
	}
	
	void reportReward(String rewardId)
	{
		try
		{
			call("report_reward", "&reward_id=" + Uri.encode(rewardId));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
