/*
 * Stand-in for Amazon GameCircle's AmazonGamesClient (com.amazon.ags.api): initialize() hands a client
 * to the callback on the main looper; its leaderboard scores and achievement progress are kept in
 * memory (scores, progress: best value per id). A released client answers with errors.
 */
package com.amazon.ags.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;

import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AmazonGamesClient {
	public static final Map<String, Long> scores = new ConcurrentHashMap<String, Long>();
	public static final Map<String, Float> progress = new ConcurrentHashMap<String, Float>();
	public static int gameCircleShown = 0;
	private static AmazonGamesClient current;

	private final EnumSet<AmazonGamesFeature> features;

	private AmazonGamesClient(EnumSet<AmazonGamesFeature> features) {
		this.features = features;
	}

	public static void initialize(final Activity activity, final AmazonGamesCallback callback,
			final EnumSet<AmazonGamesFeature> features) {
		post(new Runnable() {
			@Override
			public void run() {
				if (activity == null) {
					callback.onServiceNotReady(AmazonGamesStatus.CANNOT_BIND);
				} else {
					current = new AmazonGamesClient(features);
					callback.onServiceReady(current);
				}
			}
		});
	}

	public static void release() {
		current = null;
	}

	public void showGameCircle() {
		// Only counts calls on the live client and shows nothing, unlike GameCircle, which opens
		// its overlay.
		if (this == current)
			gameCircleShown++;
	}

	public LeaderboardsClient getLeaderboardsClient() {
		return new LeaderboardsClient() {
			@Override
			public AGResponseHandle<SubmitScoreResponse> submitScore(String leaderboardId, long score) {
				boolean ok = AmazonGamesClient.this == current && features.contains(AmazonGamesFeature.Leaderboards);
				if (ok)
					scores.merge(leaderboardId, score, Math::max);
				return new Handle<SubmitScoreResponse>(new Response(!ok, "submitScore " + leaderboardId + " " + score));
			}
		};
	}

	public AchievementsClient getAchievementsClient() {
		return new AchievementsClient() {
			@Override
			public AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId, float percent) {
				boolean ok = AmazonGamesClient.this == current && features.contains(AmazonGamesFeature.Achievements);
				if (ok)
					progress.merge(achievementId, Math.min(percent, 100f), Math::max);
				return new Handle<UpdateProgressResponse>(new Response(!ok, "updateProgress " + achievementId + " " + percent));
			}
		};
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static class Response implements SubmitScoreResponse, UpdateProgressResponse {
		private final boolean error;
		private final String text;

		Response(boolean error, String text) {
			this.error = error;
			this.text = text;
		}

		@Override
		public boolean isError() {
			return error;
		}

		@Override
		public String toString() {
			return text + (error ? ": error (client not ready)" : ": ok");
		}
	}

	// completes its callback with the response on the main looper
	private static class Handle<T> implements AGResponseHandle<T> {
		private final Object response;

		Handle(Object response) {
			this.response = response;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void setCallback(final AGResponseCallback<T> callback) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.onComplete((T) response);
				}
			});
		}
	}
}
