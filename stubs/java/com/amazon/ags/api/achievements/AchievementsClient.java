/*
 * Stand-in for Amazon GameCircle's AchievementsClient (com.amazon.ags.api.achievements).
 */
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;

public interface AchievementsClient {
	AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId, float percent);
}
