/*
 * Checks how item files served by GameServer turn into native calls and local data after launch.
 * Task lists set with setItemFile are measured against a server time set before launch to decide
 * which severToSetMissionByTag calls reach the native side. NativeCalls records each call as
 * name(args), and last() returns the arguments of the latest call. The remote file tests download
 * through the helper and follow progress through fileLoadingPercentNative. They then read level
 * data, IAP activity data and CSV files back as JSON.
 */
package com.evsara;

import static org.junit.Assert.*;

import com.evsara.apphelper.SNSGameHelper;
import com.evsara.snsutils.SNSConfigManager;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import standin.GameServer;
import standin.NativeCalls;

public class RemoteDataTest extends GameTestBase {
	/**
	 * Parses the date in the default time zone and returns its local midnight in epoch seconds.
	 */
	static long day(String date) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() / 1000;
	}

	/**
	 * Builds one task in single-quoted JSON with every field as a string; the end time is the same
	 * for every task, and hours sets durationHour.
	 */
	static String task(int id, String start, String subID, String period, int hours) {
		return String.format("{'ID':'%d','startTime':'%s','endTime':'2024-03-01','subID':'%s','periodType':'%s','durationHour':'%d'}", id, start, subID, period, hours);
	}

	@Test
	public void runningTaskGoesToNative() throws Exception {
		// The server time is one hour into a day that falls between the task's start and its end,
		// so the task is running and native gets "id,endSeconds".
		GameServer.setServerTime(day("2024-01-11") + 3600);
		GameServer.setItemFile("item_tasklist_new", "[" + task(11, "2024-01-01", "", "", 0) + "]", 1);
		launch();
		assertEquals("11," + day("2024-03-01"), NativeCalls.last("severToSetMissionByTag"));
	}

	@Test
	public void taskPeriodsAndSubApps() throws Exception {
		long s = day("2024-01-01"), d = 86400;
		GameServer.setServerTime(s + 10 * d + 3600);
		GameServer.setItemFile("item_tasklist_new", "[" + String.join(",", task(1, "2024-01-01", "2,3", "", 0), task(2, "2024-01-01", "3,1", "week", 0),
				task(3, "2024-01-01", "all", "week", 24), task(4, "2024-01-01", "", "week", 96), task(5, "2024-01-01", "", "month", 300),
				task(6, "2024-01-01", "", "month", 0), task(7, "2024-01-12", "", "", 0)) + "]", 1);
		launch();
		// The server time is s+10d+1h. Task 1's sub list lacks this app, and task 2 is in its
		// second week, so its end is s+14d. Task 3's 24-hour window ran from s+7d to s+8d and is
		// over. Task 4's 96 hours run from s+7d to s+11d. Task 5 ends at s+300h. Task 6 ends with
		// a 30-day month. Task 7 starts at s+11d and has not begun.
		assertEquals(Arrays.asList("severToSetMissionByTag(2," + (s + 14 * d) + ")", "severToSetMissionByTag(4," + (s + 11 * d) + ")",
				"severToSetMissionByTag(5," + (s + 300 * 3600) + ")", "severToSetMissionByTag(6," + (s + 30 * d) + ")"),
				NativeCalls.all().stream().filter(c -> c.startsWith("severToSetMissionByTag")).toList());
	}

	@Test
	public void remoteFilesDownloadedAndRead() throws Exception {
		// Remote file ID 1 maps to slot1_bg.png, which the server holds as a 20000-byte file under
		// /item_files/.
		GameServer.setItemFile("item_remotefiles", "{'item_remotefiles':[{'ID':'1','RemoteFile':'slot1_bg.png','iPad3RemoteFile':'x','FormatVer':'1'}]}", 1);
		GameServer.setItemFile("item_funlevel_new", "[{'level':'1','exp':'0'},{'level':'2','exp':'900'}]", 1);
		GameServer.setItemFile("item_iapactivity_new", "[{'FID':'a1','reward':'5'}]", 1);
		GameServer.setFile("/item_files/slot1_bg.png", new byte[20000]);
		launch();
		SNSGameHelper h = helper();
		assertFalse(h.isRemoteFileExists("slot1_bg.png"));
		// An ID missing from the remote file list returns false at once.
		assertFalse("no such file", h.downloadRemoteFile("7"));
		idle();
		assertTrue(h.downloadRemoteFile("1"));
		// Progress arrives as "name,percent", more than once, and ends at 100.
		waitFor(() -> "slot1_bg.png,100".equals(NativeCalls.last("fileLoadingPercentNative")));
		assertTrue(NativeCalls.count("fileLoadingPercentNative") > 1);
		File f = new File(h.getRemoteFilePath("slot1_bg.png"));
		assertEquals(new File(h.getRemoteFolderPath(), "slot1_bg.png"), f);
		assertEquals(20000, f.length());
		assertTrue(h.isRemoteFileExists("slot1_bg.png") && h.isRemoteFileExists2(f.getPath()));
		assertEquals(h.getRemoteFolderPath() + "/Flags/US.png", h.getRemoteSubFolderFilePath("Flags", "US.png"));
		// Level rows are re-keyed by their level value, and IAP activity rows by their FID.
		assertEquals("{\"1\":{\"level\":\"1\",\"exp\":\"0\"},\"2\":{\"level\":\"2\",\"exp\":\"900\"}}", h.readRemoteVegasLevelFile());
		assertEquals("{\"a1\":{\"FID\":\"a1\",\"reward\":\"5\"}}", h.getIapActivityData());
		assertTrue(h.writeToDocumentsFile("hi", "note.txt"));
		// The document root path is joined to the file name with no separator, so it must already
		// end with one.
		assertEquals("hi", Files.readString(new File(SNSConfigManager.getConfigManager().getDocumentRootPath() + "note.txt").toPath()));
	}

	@Test
	public void remoteFileRules() throws Exception {
		GameServer.setItemFile("item_remotefiles", "{'item_remotefiles':[{'ID':'2','RemoteFile':'slot2_bg.png','iPad3RemoteFile':'x','FormatVer':'1'}]}", 1);
		launch();
		SNSGameHelper h = helper();
		File f = new File(h.getRemoteFolderPath(), "slot2_bg.png");
		Files.write(f.toPath(), new byte[3]);
		// isRemoteFileExists2 checks only that the file is present, while isRemoteFileExists also
		// checks the format version.
		assertTrue(h.isRemoteFileExists2("slot2_bg.png"));
		assertFalse(h.isRemoteFileExists("slot2_bg.png"));	// format 1 < minFormatVer 2
		h.downloadRemoteFile("2");	// not on the server
		// A failed download reports -1 and leaves the 3-byte local file as it was.
		waitFor(() -> "slot2_bg.png,-1".equals(NativeCalls.last("fileLoadingPercentNative")));
		assertEquals(3, f.length());
		// With no level item file served, the level data still holds an entry for level 5.
		assertEquals("1000", new JSONObject(h.readRemoteVegasLevelFile()).getJSONObject("5").getString("maxBet"));
		// A name that is not in the remote list comes back unchanged as the path, and the same
		// name is found among the packaged assets.
		assertEquals("Icon@2x.png", h.getRemoteFilePath("Icon@2x.png"));
		assertTrue(h.isNativeFileExist("assets/Icon@2x.png"));
		byte[] csv = "a,b\n1,\"x,y\"\n".getBytes("UTF-8"), swapped = new byte[csv.length];
		// Swaps the two nibbles of each byte, e.g. 'a' (0x61) becomes 0x16; parseCSVToJSON with
		// true undoes this and gives the same rows as the plain file.
		for (int i = 0; i < csv.length; i++)
			swapped[i] = (byte) ((csv[i] & 0xf) << 4 | (csv[i] & 0xf0) >> 4);
		File plain = new File(f.getParent(), "plain.csv"), coded = new File(f.getParent(), "coded.csv");
		Files.write(plain.toPath(), csv);
		Files.write(coded.toPath(), swapped);
		// The result is keyed by the file path, and the quoted field "x,y" stays one cell.
		assertEquals("[[\"a\",\"b\"],[\"1\",\"x,y\"]]", new JSONObject(h.parseCSVToJSON(plain.getPath(), false)).getJSONArray(plain.getPath()).toString());
		assertEquals("[[\"a\",\"b\"],[\"1\",\"x,y\"]]", new JSONObject(h.parseCSVToJSON(coded.getPath(), true)).getJSONArray(coded.getPath()).toString());
	}
}
