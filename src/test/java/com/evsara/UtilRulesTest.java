/*
 * Tests the utility layer: CSV and plist parsing, the DES-CBC, zlib and Base64 layers around
 * server replies, hash-checked save files, and the plugin and GameCircle bridges. The GameCircle
 * test calls idle() between steps so the stub's main-looper callbacks run before its static maps
 * are read.
 */
package com.evsara;

import static org.junit.Assert.*;

import android.app.Activity;

import com.amazon.ags.api.AmazonGamesClient;
import com.evsara.snsutils.Base64;
import com.evsara.snsutils.CSVReader;
import com.evsara.snsutils.DESUtil;
import com.evsara.snsutils.PlistHandler;
import com.evsara.snsutils.SNSAmazonGameCircleHelper;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.ZLibUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

public class UtilRulesTest extends GameTestBase {
	@Test
	public void csvHeaderAndQuotes() throws Exception {
		// The header names the fields and the first column keys each row. The quoted comma and
		// doubled quotes give Big, "gold", and the quoted line break stays inside Note. The blank
		// line adds no row, so there are exactly two rows, and c2 ends with an empty quoted field.
		String csv = "ID,Name,Note\r\nc1,\"Big, \"\"gold\"\"\",\"two\nlines\"\r\n\r\nc2,,\"\"\n";
		JSONObject d = CSVReader.readCSVFileIntoDictionary(new StringReader(csv), ',');
		assertEquals(2, d.length());
		assertEquals("Big, \"gold\"", d.getJSONObject("c1").getString("Name"));
		assertEquals("two\nlines", d.getJSONObject("c1").getString("Note"));
		assertEquals("", d.getJSONObject("c2").getString("Note"));
		// The array form keeps the header as its first row, and with ';' as the separator the
		// quoted x;y stays one field.
		JSONArray rows = CSVReader.readCSVFileIntoArray(new StringReader("a;b\n1;\"x;y\""), ';');
		assertEquals("[[\"a\",\"b\"],[\"1\",\"x;y\"]]", rows.toString());
	}

	@Test
	public void plistDict() throws Exception {
		// Values come back as strings: integer 5 as "5" and <true/> as "true". The key after the
		// nested dict and array checks that parsing returns to the outer dict.
		String xml = "<?xml version=\"1.0\"?><!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">"
				+ "<plist><dict><key>US</key><string>United States</string><key>sub</key><dict><key>n</key><integer>5</integer></dict>"
				+ "<key>list</key><array><string>a</string><true/></array><key>after</key><string>z</string></dict></plist>";
		PlistHandler p = new PlistHandler();
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes()), p);
		HashMap<String, Object> m = p.getMapResult();
		assertEquals("United States", m.get("US"));
		assertEquals("5", ((HashMap<?, ?>) m.get("sub")).get("n"));
		assertEquals(List.of("a", "true"), m.get("list"));
		assertEquals("z", m.get("after"));
	}

	@Test
	public void desZlibBase64Envelope() throws Exception {
		byte[] key = "12345678".getBytes(), iv = "abcdefgh".getBytes();
		// vectors from openssl enc -des-cbc and python zlib.compress
		assertEquals("ejEcumGIUj4=", Base64.encode(DESUtil.CBCEncrypt("hello".getBytes(), key, iv)));
		// The reply is unwrapped in reverse order: Base64 decode, then DES-CBC decrypt with the
		// same key and IV, then zlib inflate to the JSON text.
		String reply = "NSAmoA6wU686NSHCfohPy63t5/H95MH6yWf5+5NyVpA=";
		assertEquals("{\"type\":1,\"reward\":500}", new String(ZLibUtils.decompress(DESUtil.CBCDecrypt(Base64.decode(reply), key, iv))));
		byte[] text = "{\"type\":1,\"reward\":500}".getBytes();
		assertArrayEquals(text, ZLibUtils.decompress(ZLibUtils.compress(text)));
		// A line break in the Base64 text, here after 20 characters, must not change the decoded
		// bytes.
		assertArrayEquals(Base64.decode(reply), Base64.decode(reply.substring(0, 20) + "\n" + reply.substring(20)));
		byte[] zipped = ZLibUtils.compress(text);
		// A zlib stream cut to 10 bytes, and below a 5-byte ciphertext that is not a multiple of
		// the 8-byte DES block, must both raise IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> ZLibUtils.decompress(java.util.Arrays.copyOf(zipped, 10)));
		assertThrows(IllegalArgumentException.class, () -> DESUtil.CBCDecrypt(new byte[5], key, iv));
	}

	@Test
	public void hashedSaveDataAcceptedOrRefused() throws Exception {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		File f = File.createTempFile("item", null);
		f.deleteOnExit();
		// A file written with addHashToSaveData reads back as the bare JSON. Editing it, dropping
		// the hash or naming a missing file each gives null.
		Files.writeString(f.toPath(), mgr.addHashToSaveData("[{\"id\":1}]"));
		assertEquals("[{\"id\":1}]", mgr.readHashedSaveData(f.getPath()));
		Files.writeString(f.toPath(), mgr.addHashToSaveData("[{\"id\":1}]").replace("1", "2"));
		assertNull(mgr.readHashedSaveData(f.getPath()));
		Files.writeString(f.toPath(), "[{\"id\":1}]");
		assertNull(mgr.readHashedSaveData(f.getPath()));
		assertNull(mgr.readHashedSaveData(f.getPath() + ".none"));
	}

	@Test
	public void pluginCalls() throws Exception {
		// The call by class and method name must return null and log a line naming the class under
		// the SNSConfigManager tag, not throw.
		assertNull(SNSConfigManager.callPluginMethod("SNSPaypalBillingHelper", "getHelper", "buyItem", "coin2"));
		assertTrue(ShadowLog.getLogsForTag("SNSConfigManager").stream().anyMatch(l -> l.msg.contains("SNSPaypalBillingHelper")));
		SNSAmazonGameCircleHelper.getHelper().init(Robolectric.buildActivity(Activity.class).setup().get());
		SNSAmazonGameCircleHelper.getHelper().showGameCircle();	// not ready yet: ignored
		idle();
		// The assertion below expects the stub to receive t3ach, without the com.game. prefix.
		helper().submitAchievement("com.game.t3ach", 40);
		// The string score is above the int limit of 2147483647, so it must be parsed as a long to
		// arrive as 12345678901.
		helper().submitLeaderboardScore("t3board", "12345678901");
		idle();
		assertEquals(40f, AmazonGamesClient.progress.get("t3ach"), 0f);
		assertEquals(12345678901L, (long) AmazonGamesClient.scores.get("t3board"));
	}
}
