/*
 * Stand-in for Amazon GameCircle's LeaderboardsClient (com.amazon.ags.api.leaderboards).
 */
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;

public interface LeaderboardsClient {
	AGResponseHandle<SubmitScoreResponse> submitScore(String leaderboardId, long score);
}
