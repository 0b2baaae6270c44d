/*
 * Stand-in for Amazon In-App Purchasing v1 (com.amazon.inapp.purchasing.PurchasingManager): a purchase
 * request gets a new request id and is kept in memory (requests: id -> SKU); it is never paid, so no
 * purchase is ever completed.
 */
package com.amazon.inapp.purchasing;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PurchasingManager {
	public static final Map<String, String> requests = Collections.synchronizedMap(new LinkedHashMap<String, String>());

	public static String initiatePurchaseRequest(String sku) {
		String requestId = UUID.randomUUID().toString();
		requests.put(requestId, sku);
		return requestId;
	}
}
