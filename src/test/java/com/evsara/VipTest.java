package com.evsara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.shadows.ShadowInstrumentation;

import com.drarelin.farmslots.SlotsCasino;
import com.evsara.snsutils.MD5Util;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.GameServer;
import standin.NativeCalls;
import standin.VipServer;

public class VipTest extends GameTestBase {
	/**
	 * Eight bytes, the DES key size; the manual check below uses it as both the key and the IV.
	 */
	static final byte[] KEY = "KEY_HERE".getBytes();

	// spins the VIP wheel: sync offer -> apply it; returns the offered "reward,seed"
	static String[] spin() throws Exception {
		// Type 1 asks for an offer, which comes back through setStartRewardNative as reward,seed.
		// Type 2 then claims it by echoing that reward and seed.
		helper().getNewBigWheelReward(1, 0, "");
		waitFor(() -> NativeCalls.last("setStartRewardNative") != null);
		String[] offer = NativeCalls.last("setStartRewardNative").split(",");
		NativeCalls.clear();
		helper().getNewBigWheelReward(2, Integer.parseInt(offer[0]), offer[1]);
		waitFor(() -> NativeCalls.last("setRewardEnable2Native") != null);
		return offer;
	}

	@Test
	public void vipInfoAndBigWheel() throws Exception {
		launch();
		String uid = helper().getCurrentUserID();
		helper().postVipInfo("Ann", "2", "US", "ann@mail.example");
		waitFor(() -> VipServer.vipInfo(uid) != null);
		assertEquals("ann@mail.example", VipServer.vipInfo(uid).getString("email"));
		// With totalPay at 2500 the offer is 30000; the next test sets no payment and its win is
		// recorded as 10000.
		helper().setExtraInfoInt("totalPay", 2500);
		String[] offer = spin();
		assertEquals("30000", offer[0]);
		assertEquals("2", NativeCalls.last("setRewardEnable2Native"));
		// The claim also resends the same reward and seed, and status 2 marks it accepted.
		assertEquals("30000," + offer[1], NativeCalls.last("setStartRewardNative"));
		// Types 3, 4 and 6 answer through the recent, rank and buy-card list callbacks, one each,
		// so the wait is for three calls in all.
		for (int type : new int[] { 3, 4, 6 })
			helper().getNewBigWheelReward(type, 0, "");
		waitFor(() -> NativeCalls.count("setRecentListNative") + NativeCalls.count("setRankListNative") + NativeCalls.count("setBuyCardListNative") == 3);
		assertEquals("Ann,30000", NativeCalls.last("setRankListNative"));
		assertEquals("30000,30000 coins from the VIP wheel,1", NativeCalls.last("setBuyCardListNative"));
		assertEquals(0, NativeCalls.last("setRecentListNative").indexOf("Ann,30000,"));
	}

	@Test
	public void envelopeZipAndStaleSeed() throws Exception {
		launch();
		String uid = helper().getCurrentUserID();
		char[] c = new char[2100];
		Arrays.fill(c, 'n');
		String name = new String(c);
		helper().postVipInfo(name, "1", "US", "");	// request over 2048 chars: zipped
		waitFor(() -> VipServer.vipInfo(uid) != null);
		spin();
		NativeCalls.clear();
		helper().getNewBigWheelReward(3, 0, "");	// reply over 2048 chars: zipped
		waitFor(() -> NativeCalls.last("setRecentListNative") != null);
		// The 2100-character name survives both zipped directions intact.
		assertEquals(0, NativeCalls.last("setRecentListNative").indexOf(name + ",10000,"));

		NativeCalls.clear();
		helper().getNewBigWheelReward(1, 0, "");
		waitFor(() -> NativeCalls.last("setStartRewardNative") != null);
		// Claiming with a seed that was never offered gives status 3 instead of 2.
		helper().getNewBigWheelReward(2, 10000, "stale");
		waitFor(() -> NativeCalls.last("setRewardEnable2Native") != null);
		assertEquals("3", NativeCalls.last("setRewardEnable2Native"));


		// Decrypting with the JDK's DES/CBC/PKCS5Padding and a plain Inflater shows that the
		// helper writes standard DES-CBC and zlib data. One inflate into 4096 bytes is enough for
		// the 2100-byte text.
		byte[] text = name.getBytes();
		Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
		des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)), new IvParameterSpec(KEY));
		Inflater inflater = new Inflater();
		inflater.setInput(des.doFinal(helper().encryptDESData(helper().compressZipData(text), KEY, KEY)));
		byte[] out = new byte[4096];
		assertEquals(text.length, inflater.inflate(out));
		assertArrayEquals(text, helper().decompressZipData(helper().decryptDES(helper().encryptDESData(helper().compressZipData(text), KEY, KEY), KEY, KEY)));
	}

	@Test
	public void parametersSignedBySortedValues() throws Exception {
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec("s3".getBytes(), "HmacMD5"));
		// The signature is HmacMD5 over the values in sorted key order a, b, c, so "1", 2 and 3
		// give "123", with string and number values alike. An empty object gives null.
		String expected = MD5Util.bufferToHex(mac.doFinal("123".getBytes()));
		assertEquals(expected, helper().httpParametersEncode("s3", "{\"c\":3,\"a\":\"1\",\"b\":2}"));
		assertNull(helper().httpParametersEncode("s3", "{}"));
	}

	@Test
	public void statsAndUMeng() throws Exception {
		SlotsCasino casino = launch();
		String uid = helper().getCurrentUserID();
		// Pausing and stopping the activity sends exactly one stats record, carrying the user id
		// and client version.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(casino);
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(casino);
		waitFor(() -> VipServer.acceptedStats().size() == 1);
		Map<String, String> stat = VipServer.acceptedStats().get(0);
		assertEquals(uid, stat.get("userID"));
		assertEquals(helper().getClientVersion(), stat.get("clientVer"));

		helper().setTotalPayment(1999);
		waitFor(() -> Integer.valueOf(1999).equals(GameServer.totalPay(uid)));
		assertEquals(1999, helper().getTotalPayment());
		// setExtraInfoInt on totalPay changes what getTotalPayment returns, so both read the same
		// stored value.
		helper().setExtraInfoInt("totalPay", 4000);
		assertEquals(4000, helper().getTotalPayment());

		helper().umEvent("spin");
		helper().umEvent("spin", "m1");
		helper().umEvent("spin", "m1", 3);
		helper().umBeginEvent("bonus");
		helper().umEndEvent("bonus", "m2");
		helper().umAttrEvent("buy", "{\"item\":\"coins1\",\"n\":2}", 5);
		idle();
		// The attribute JSON reaches the agent as a map, and the count 5 is passed as the event
		// value.
		assertEquals("[onEvent:spin, onEvent:spin:m1, onEvent:spin:m1:3, onEventBegin:bonus, onEventEnd:bonus:m2, onEventValue:buy:{item=coins1, n=2}:5]",
				MobclickAgent.events.toString());
	}
}
