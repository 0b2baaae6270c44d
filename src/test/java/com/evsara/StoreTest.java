/*
 * Tests the in-app purchase path end to end. It covers the catalogue from the IAP item list,
 * crediting through native calls, stored transaction IDs, total payment, coupons that add a bonus
 * to the next coin purchase, and a daily bonus tiered by total payment. Paid purchases go through
 * buy(): it marks the SKU paid on PlayBillingService, starts the purchase with the full product ID
 * as the native store does, and waits for the next setIapCollectNumberNative call before returning
 * the alert. Native effects are read back from NativeCalls, and dialogs through Robolectric
 * shadows.
 */
package com.evsara;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.drarelin.farmslots.SlotsCasino;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelperbase.SNSGameHelperBase;
import com.evsara.apphelperbase.SlotsCasinoBase;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSStatsHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import standin.GameServer;
import standin.NativeCalls;
import standin.PlayBillingService;

public class StoreTest extends GameTestBase {
	/**
	 * c1 is open with a 20 percent rate, c2 has not started and c3 has ended. c4 applies only
	 * while total payment, kept in cents, lies within 5 to 9 in whole units: 599 passes and 999
	 * does not.
	 */
	static final String COUPONS = "[{'ID':'c1','minMoney':'0','maxMoney':'1000','dateStart':'2000-01-01 00:00','dateEnd':'2099-01-01 00:00','ver':'1','rate':'20'},"
			+ "{'ID':'c2','minMoney':'0','maxMoney':'1000','dateStart':'2098-01-01 00:00','dateEnd':'2099-01-01 00:00','ver':'1','rate':'5'},"
			+ "{'ID':'c3','minMoney':'0','maxMoney':'1000','dateStart':'2000-01-01 00:00','dateEnd':'2001-01-01 00:00','ver':'1','rate':'5'},"
			+ "{'ID':'c4','minMoney':'5','maxMoney':'9','dateStart':'2000-01-01 00:00','dateEnd':'2099-01-01 00:00','ver':'1','rate':'5'}]";

	/** A paid Google Play purchase of an item as the native store starts it; returns the thank-you alert. */
	static AlertDialog buy(String sku) throws Exception {
		PlayBillingService.setPaid(sku, true);
		// The count is taken before the purchase, so the wait ends only on this purchase's call.
		int alerts = NativeCalls.count("setIapCollectNumberNative");
		helper().buyIAPItem("com.drarelin.farmslots." + sku);
		waitFor(() -> NativeCalls.count("setIapCollectNumberNative") > alerts);
		return alert();
	}

	@Test
	public void catalogueFromIapItemList() throws Exception {
		launch();
		SNSGameHelper h = helper();
		// The item list holds 12 products.
		assertEquals(12, h.getIAPItemIDList().size());
		assertEquals("1200", h.getIAPItems().getJSONObject("coin10").getString("Quantity"));
		assertEquals("super booster", h.getIAPItemName("super_booster5"));
		assertEquals(55, h.getIAPItemCount("Special_Gems5"));
		assertEquals(500, h.getIAPBaseQuantity("coin5"));
		assertEquals("$4.99", h.getIAPItemPrice("coin5"));
		// A price of $4.99 gives the whole number 5.
		assertEquals(5, h.getIAPItemPriceInt("coin5"));
		assertEquals("$9.99", h.getIAPItemLocalPrice("coin10"));
		assertEquals(300, h.getIAPItemLocalPriceInt("coin10"));
		assertTrue(NativeCalls.all().containsAll(Arrays.asList("setIapPercentNative(coin5,0.1)", "setIapPercentNative(gem10,0.2)")));
		h.buyIapItemInfo("coin5", "coin5");
		idle();
		// The native call gets the item ID, the coins credited (55000) and the whole-number price.
		assertEquals("coin5,55000,5", NativeCalls.last("buyIapItemInfoNative"));
		Method read = SNSGameHelperBase.class.getDeclaredMethod("readIAPIitemlist", String.class);
		read.setAccessible(true);
		// The private reader gives the same JSON that getIAPItems returns.
		assertEquals(h.getIAPItems().toString(), read.invoke(h, "iapitemlist"));
	}

	@Test
	public void paidPurchaseIsCreditedRecordedAndSaved() throws Exception {
		launch();
		SNSGameHelper h = helper();
		AlertDialog thanks = buy("coin5");
		// coin5 credits 55000 of resource type 1 and adds 499 cents to the native total.
		assertEquals("1,55000", NativeCalls.last("addGameResourceNative"));
		assertEquals("499", NativeCalls.last("syncGameTotalIapWithAddedNative"));
		assertEquals(Arrays.asList("GPA.1"), h.getStoredTransactionIDList());
		assertEquals(499, h.getTotalPayment());
		assertEquals(499, SNSStatsHelper.getHelper().getTotalPay());
		assertEquals("Thank You", shadowOf(thanks).getTitle());
		assertEquals("You just bought 55000 coins successfully!", message(thanks));
		// The purchase saves once, so the count goes to 2 and the saved data holds the transaction
		// ID.
		assertEquals(2, h.getUserDataCnt());
		assertTrue(h.getGameDataString().contains("GPA.1"));
	}

	@Test
	public void creditRules() throws Exception {
		launch();
		SNSGameHelper h = helper();
		String[] names = { "coin", "gem", "booster", "super booster", "ultimate booster", "collection item", "slot machine key", "hat" };
		int[] types = { 1, 2, 101, 102, 103, 104, 105, 0 };
		// coin maps to 1, gem to 2, the three boosters to 101 to 103, collection item to 104, key
		// to 105, and an unknown name to 0.
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], types[i], h.getIAPItemType(names[i]));
		h.buyIAPItem("gem5");	// not paid
		idle();
		// Without a paid purchase no list exists at all, not even an empty one.
		assertNull(h.getStoredTransactionIDList());
		h.onBuyIAPItem("gem5", 0, "t1");
		h.onBuyIAPItem("gem5", 0, "t1");
		h.onBuyIAPItem("machine_key5", 0, "t2");
		h.onBuyIAPItem("booster3", 9, "t3");
		idle();
		// The repeated transaction t1 is credited once, machine_key5 gives one key, and booster3
		// with a count of 9 credits 9.
		assertEquals(Arrays.asList("addGameResourceNative(2,55)", "addGameResourceNative(105,1)", "addGameResourceNative(101,9)"),
				NativeCalls.all().stream().filter(c -> c.startsWith("addGameResourceNative")).toList());
		// Total payment counts each credited item once: gem5 499, the key 499 and booster3 299.
		assertEquals(499 + 499 + 299, h.getTotalPayment());
		h.onBuyIAPItem("nothing9", 0, "t4");
		assertEquals("Invalid SKUnothing9", shadowOf(alert()).getTitle());
		// The unknown item is kept in pendingIAP with its transaction and is not added to the
		// stored list, which stays at 3.
		assertEquals("[{\"itemID\":\"nothing9\",\"tid\":\"t4\"}]", h.getExtraInfo("pendingIAP").toString());
		assertEquals(3, h.getStoredTransactionIDList().size());
	}

	@Test
	public void iapWheelAfterThankYou() throws Exception {
		GameServer.setConfig("kOpenIapWheelAction", "1");
		launch();
		buy("gem2").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// With kOpenIapWheelAction set, closing the thank-you alert opens the wheel once.
		assertEquals(1, NativeCalls.count("showIapWheelNative"));
		helper().onBuyIAPItem("gem2", 0, "t9");
		idle();
		assertEquals("true", NativeCalls.last("showIapWheelPurchaseStateNative"));
		// A purchase made while the wheel is open reports true to it and adds no further resource
		// credit.
		assertEquals(1, NativeCalls.count("addGameResourceNative"));
	}

	@Test
	public void amazonRequestAndBusyBilling() throws Exception {
		SlotsCasino casino = launch();
		helper().buyIAPItem("coin5");
		helper().buyIAPItem("coin10");
		// A second purchase started while the first is still open is refused with a toast.
		assertEquals("Please retry in a few seconds.", ShadowToast.getTextOfLatestToast());
		PurchasingManager.requests.clear();
		SNSConfigManager.PLATFORM_CURRENT = 1;
		helper().buyIAPItem("com.drarelin.farmslots.coin10");
		// Platform 1 sends the request to the Amazon purchasing manager, keyed by request ID.
		assertEquals("[com.drarelin.farmslots.coin10]", PurchasingManager.requests.values().toString());
		Field ids = SlotsCasinoBase.class.getDeclaredField("requestIds");
		ids.setAccessible(true);
		// The activity's requestIds field is the same map the purchasing manager holds.
		assertEquals(PurchasingManager.requests, ids.get(casino));
	}

	@Test
	public void couponBonusOnNextCoinPurchase() throws Exception {
		GameServer.setItemFile("item_coupons_new", COUPONS, 1);
		launch();
		SNSGameHelper h = helper();
		assertEquals("20", h.getCouponInfo("c1").getString("rate"));
		assertTrue(h.getValidCouponList().contains("\"c1\""));
		h.useCoupon("c1");
		AlertDialog thanks = buy("coin2");
		assertEquals("1,4000", NativeCalls.last("addGameResourceNative"));
		// The 20 percent rate gives a 4000-coin bonus, which is credited as the last resource call
		// and named in the thank-you message.
		assertTrue(message(thanks), message(thanks).contains("you got a bonus of 4000 coin"));
		// Once applied, the coupon leaves the valid list.
		assertFalse(h.getValidCouponList().contains("\"c1\""));
	}

	@Test
	public void couponValidity() throws Exception {
		// an empty start or end date sets no limit on that side
		GameServer.setItemFile("item_coupons_new", COUPONS.replace("]", ",{'ID':'c5','minMoney':'0','maxMoney':'1000','dateStart':'','dateEnd':'2001-01-01 00:00','ver':'1'},"
				+ "{'ID':'c6','minMoney':'5','maxMoney':'9','dateStart':'2000-01-01 00:00','ver':'1'}]"), 1);
		launch();
		SNSGameHelper h = helper();
		// With no payment recorded, only c1 is valid, and the list is wrapped as a couponsObj
		// array.
		assertEquals("{\"couponsObj\":[" + h.getCouponInfo("c1") + "]}", h.getValidCouponList());
		h.setExtraInfoInt("totalPay", 599);
		// c5 has ended, while c6 has no end and the same payment window as c4.
		assertTrue(h.getValidCouponList().contains("\"c4\"") && h.getValidCouponList().contains("\"c6\""));
		h.setExtraInfoInt("totalPay", 999);
		assertFalse(h.getValidCouponList().contains("\"c4\""));
		h.setExtraInfo("couponVer-c1", "0");
		// A stored couponVer below the coupon's ver keeps it valid, and an equal one marks it
		// used.
		assertTrue(h.getValidCouponList().contains("\"c1\""));
		h.setExtraInfo("couponVer-c1", "1");
		assertFalse(h.getValidCouponList().contains("\"c1\""));
		h.useCoupon("c1");
		buy("booster3");
		// Buying a booster credits only the item, with no coupon bonus.
		assertEquals(1, NativeCalls.count("addGameResourceNative"));
	}

	@Test
	public void dailyBonusOncePerDay() throws Exception {
		launch();
		SNSGameHelper h = helper();
		h.setExtraInfoInt("totalPay", 999);
		// A total of 999 cents falls in the 1000-coin tier, and the coins are credited when the
		// dialog is confirmed.
		assertTrue(h.checkDailyBonus());
		AlertDialog bonus = alert();
		assertTrue(message(bonus).contains("giving you 1000 bonus coins"));
		bonus.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("1,1000", NativeCalls.last("addGameResourceNative"));
		assertFalse(h.checkDailyBonus());
		// One day later the bonus is offered again.
		h.addCurrentTime(86400);
		assertTrue(h.checkDailyBonus());
	}

	@Test
	public void dailyBonusTiers() throws Exception {
		launch();
		SNSGameHelper h = helper();
		// Each pair is total payment in cents and bonus: the tier moves from 500 to 1000 at 900
		// cents, and the top three steps are 10000, 35000 and 40000. Resetting kSlotDailyBonusDate
		// lets each check run on the same day.
		int[][] tiers = { { 0, 500 }, { 899, 500 }, { 900, 1000 }, { 4900, 3000 }, { 29000, 10000 }, { 298999, 35000 }, { 500000, 40000 } };
		for (int[] t : tiers) {
			h.setExtraInfoInt("totalPay", t[0]);
			h.setExtraInfoInt("kSlotDailyBonusDate", 0);
			assertTrue(h.checkDailyBonus());
			assertTrue(t[0] + ": " + message(alert()), message(alert()).contains("giving you " + t[1] + " bonus"));
		}
		h.setExtraInfoInt("totalPay", 0);
		// With the extra-info total at 0, the stats helper's 9900 sets the tier (5000), and a new
		// day is needed for the check to pass again.
		SNSStatsHelper.getHelper().setTotalPay(9900);
		h.addCurrentTime(86400);
		assertTrue(h.checkDailyBonus());
		assertTrue(message(alert()).contains("giving you 5000 bonus"));
	}
}
