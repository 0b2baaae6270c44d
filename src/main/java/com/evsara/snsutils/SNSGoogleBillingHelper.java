package com.evsara.snsutils;

import standin.PlayBillingService;

/**
 * Google Play purchases (PLATFORM_CURRENT 0): one at a time; a completed purchase is credited
 * through the game data listener's onBuyIAPItem with its order id.
 */
public class SNSGoogleBillingHelper implements PlayBillingService.Listener {
	private static SNSGoogleBillingHelper helper = null;
	private String pendingItemID = null;

	public static SNSGoogleBillingHelper getHelper() {
		if (helper == null)
			helper = new SNSGoogleBillingHelper();
		return helper;
	}

	/** Starts the purchase of an item id; IllegalStateException while another one is in flight. */
	public synchronized void buyItem(String itemID) {
		if (pendingItemID != null)
			throw new IllegalStateException("purchase of " + pendingItemID + " in progress");
		pendingItemID = itemID;
		PlayBillingService.purchase(itemID, this);
	}

	@Override
	public void onPurchaseResult(String itemID, String orderId) {
		synchronized (this) {
			pendingItemID = null;
		}
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		if (orderId == null) {
			mgr.logErrorInfo("purchase of " + itemID + " cancelled");
			return;
		}
		// amount 0: the item's own quantity is credited
		mgr.getGameDataListener().onBuyIAPItem(itemID, 0, orderId);
	}
}
