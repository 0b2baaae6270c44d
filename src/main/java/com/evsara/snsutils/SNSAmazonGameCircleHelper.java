/*
 * Shared-instance wrapper around Amazon GameCircle for achievements and leaderboards. init
 * registers a callback that stores the client once the service is ready. showGameCircle,
 * submitLeaderboardScore and updateAchievements are skipped unless initSession is true and a
 * client is held. onPause releases the client, and onResume re-initializes with the activity kept
 * from the first init.
 */
package com.evsara.snsutils;

import android.app.Activity;
import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;

import java.util.EnumSet;

/**
 * amazon GameCircle Class
 */
public class SNSAmazonGameCircleHelper extends SNSPluginBase {

	/**
	 * Keeps init from registering twice and, together with agsClient, gates the service calls.
	 */
	private boolean initSession = false;
	private AmazonGamesClient agsClient = null;

	private static SNSAmazonGameCircleHelper helper = null;

	/**
	 * Returns the shared instance
	 */
	public static SNSAmazonGameCircleHelper getHelper() {
		if (helper == null)
			helper = new SNSAmazonGameCircleHelper();
		return helper;
	};

	/**
	 * Kept so onResume can re-initialize without being handed an activity again.
	 */
	private Activity activity = null;

	public void init (Activity act)
	{
		if(!initSession)
		{
			// A null argument keeps the stored activity. If none was ever stored, init does
			// nothing and the flag stays false.
			if(act!=null)
				activity = act;
			if(activity != null)
			{
				// The flag is set before the service reports back, and calls wait for the client.
				// onServiceNotReady clears it and onServiceReady sets it again.
				initSession = true;
				AmazonGamesCallback callback = new AmazonGamesCallback() {
					@Override
					public void onServiceNotReady(AmazonGamesStatus status) {
						// Don't use the client if it is not ready
						initSession = false;
					}

					@Override
					public void onServiceReady(AmazonGamesClient amazonGamesClient) {
						agsClient = amazonGamesClient;
						initSession = true;
					}
				};
				// Only achievements and leaderboards are requested from the service.
				EnumSet<AmazonGamesFeature> myGameFeatures = EnumSet
						.of(AmazonGamesFeature.Achievements,
								AmazonGamesFeature.Leaderboards);
				AmazonGamesClient.initialize(activity, callback, myGameFeatures);
			}
		}
	}

	public void showGameCircle() {
		if (initSession && agsClient != null) {
			agsClient.showGameCircle();
		}
	};

	public void submitLeaderboardScore(String leaderboard_id, long score) {
		if (initSession && agsClient != null) {
			LeaderboardsClient lbClient = agsClient.getLeaderboardsClient();
			AGResponseHandle<SubmitScoreResponse> handle = lbClient
					.submitScore(leaderboard_id, score);
			// The score submission result is ignored, and no error is logged.
			handle.setCallback(new AGResponseCallback<SubmitScoreResponse>() {
				@Override
				public void onComplete(SubmitScoreResponse result) {
				}
			});
		}
	};

	public void updateAchievements(String achievementId, float percent) {
		if (initSession && agsClient != null) {
			AchievementsClient acClient = agsClient.getAchievementsClient();
			AGResponseHandle<UpdateProgressResponse> handle = acClient
					.updateProgress(achievementId, percent);
			handle.setCallback(new AGResponseCallback<UpdateProgressResponse>() {
				@Override
				public void onComplete(UpdateProgressResponse result) {
					// Both outcomes only log; the caller gets no signal.
					if (result.isError()) {
						Log.i("AmazonGameCircle", "updateAchievements error:"
								+ result.toString());
					} else {
						Log.i("AmazonGameCircle", "updateAchievements success");
					}
				}
			});
		}
	};

	/**
	 * The client is released and dropped and the flag is cleared, so calls made while paused are
	 * ignored until the service is ready again.
	 */
	public void onPause() {
		if (agsClient != null)
			AmazonGamesClient.release();
		agsClient = null;
		initSession = false;
	};

	public void onResume() {
		if (activity != null)
			init(null);
	};

}
