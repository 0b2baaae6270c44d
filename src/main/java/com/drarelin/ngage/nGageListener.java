package com.drarelin.ngage;

import org.json.JSONArray;

/**
 * Host callback for getPendingRewards; called on a worker thread.
 */
public interface nGageListener
{
	void onRewardsFound(JSONArray rewards);
	
	void onApiFailed(int callId, String message);
}
