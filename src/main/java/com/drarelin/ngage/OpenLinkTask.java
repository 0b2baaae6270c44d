/*
 * Handles a banner tap off the UI thread: reports the reward, opens its target URL, then dismisses
 * the dialog.
 */
package com.drarelin.ngage;

final class OpenLinkTask implements Runnable
{
	final RewardView dialogView;
	
	OpenLinkTask(RewardView rewardView)
	{
		dialogView = rewardView;
	}
	
	@Override
	public final void run()
	{
		dialogView.dialog.sdk.api.reportReward(dialogView.dialog.rewardId);			
		dialogView.dialog.sdk.openLink(dialogView.dialog.targetUrl);
		dialogView.dialog.dismiss();
	}
}
