/*
 * Stand-in for the Google Play billing service: a purchase is answered later on the main looper,
 * as the store would after its purchase screen. It answers cancelled (no order id) unless a test's
 * own setPaid call has set that SKU paid; a paid purchase gets a new order id.
 */
package standin;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class PlayBillingService {
	public interface Listener {
		/** orderId null: purchase cancelled. */
		void onPurchaseResult(String sku, String orderId);
	}

	static final Set<String> paid = new HashSet<String>();
	static int orders = 0;

	public static synchronized void setPaid(String sku, boolean isPaid) {
		if (isPaid)
			paid.add(sku);
		else
			paid.remove(sku);
	}

	public static synchronized void reset() {
		paid.clear();
		orders = 0;
	}

	public static void purchase(final String sku, final Listener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			String orderId;
			synchronized (PlayBillingService.class) {
				orderId = paid.contains(sku) ? "GPA." + (++orders) : null;
			}
			listener.onPurchaseResult(sku, orderId);
		});
	}
}
