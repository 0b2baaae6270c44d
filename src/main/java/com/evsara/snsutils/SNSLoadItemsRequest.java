package com.evsara.snsutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the remote item files (from the game server, into getConfigPath(), hashed) and the
 * remote machine files (from the image server, into getItemImagePath(), on demand).
 */
public class SNSLoadItemsRequest {
	public static interface SNSLoadItemsListener {
		void fileLoadingPercent(String fileName, int percent);
		void updateConfigUI();
		void updateMessageUI(boolean isloading);
		void updateWorldMapNodeUI(String filename);
	}

	static final String[] ITEM_FILES = {"item_coupons_new", "item_tasklist_new", "item_remotefiles", "item_funlevel_new", "item_iapactivity_new"};
	private static SNSLoadItemsRequest request = null;
	private SNSLoadItemsListener listener = null;

	public static SNSLoadItemsRequest getSNSLoadItemsRequest() {
		if (request == null)
			request = new SNSLoadItemsRequest();
		return request;
	}

	public void setSNSLoadItemsListener(SNSLoadItemsListener l) {
		listener = l;
	}

	void configChanged() {
		if (listener != null)
			listener.updateConfigUI();
	}

	/**
	 * Fetches each item file whose version (name -> version in the session reply) differs from
	 * the one stored, or that is missing. Returns true when a file was written. Worker thread.
	 */
	boolean loadItemFiles(JSONObject versions) {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		boolean changed = false;
		for (String name : ITEM_FILES) {
			int ver = versions == null ? -1 : versions.optInt(name, -1);
			File f = new File(mgr.getConfigPath(), name);
			if (ver < 0 || (f.exists() && mgr.getNSDefaultInt("kItemVer-" + name) == ver))
				continue;
			try {
				String text = SNSServerHelper.request(mgr.getGameServerURL() + "itemFile.php?name=" + name, null);
				f.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(f);
				out.write(mgr.addHashToSaveData(text).getBytes("UTF-8"));
				out.close();
				mgr.setNSDefaultInt("kItemVer-" + name, ver);
				if (name.equals("item_remotefiles"))
					noteRemoteFiles(text);
				changed = true;
			} catch (Exception e) {
				mgr.logErrorInfo("item file " + name + " not loaded: " + e);
			}
		}
		return changed;
	}

	/** Marks the machine files that are missing or older than listed for a manual download. */
	private void noteRemoteFiles(String text) throws Exception {
		SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		JSONArray files = new JSONObject(text).optJSONArray("item_remotefiles");
		for (int i = 0; files != null && i < files.length(); i++) {
			JSONObject info = files.getJSONObject(i);
			String fileName = info.optString(mgr.isUseHDResource() ? "iPad3RemoteFile" : "RemoteFile");
			int ver = info.optInt("FormatVer");
			if (fileName.length() == 0)
				continue;
			if (!new File(mgr.getItemImagePath(), fileName).exists() || mgr.getNSDefaultInt("kRemoteVer-" + fileName) < ver)
				mgr.setNSDefaultValue("manual-info-" + info.optString("ID"),
						new JSONObject().put("remoteVer", String.valueOf(ver)).put("fileName", fileName).toString());
		}
	}

	/**
	 * Downloads a machine file from the image server into getItemImagePath(), reporting progress
	 * (0-100, -1 on failure) through the listener on the UI thread.
	 */
	public void downloadRemoteFileManual(final String fileName, final int remoteVer) {
		final SNSConfigManager mgr = SNSConfigManager.getConfigManager();
		new Thread(() -> {
			File f = new File(mgr.getItemImagePath(), fileName);
			File tmp = new File(f.getPath() + "~");
			boolean ok = false;
			try {
				HttpURLConnection c = (HttpURLConnection) new URL("http://" + mgr.getImageServerName() + "/item_files/" + fileName).openConnection();
				int total = c.getContentLength();
				InputStream in = c.getInputStream();
				f.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(tmp);
				byte[] chunk = new byte[8192];
				int done = 0, last = -1;
				for (int n; (n = in.read(chunk)) > 0; ) {
					out.write(chunk, 0, n);
					done += n;
					int percent = total > 0 ? Math.min(99, (int) (done * 100L / total)) : 0;
					if (percent != last)
						progress(fileName, last = percent);
				}
				out.close();
				in.close();
				ok = tmp.renameTo(f);
				if (ok)
					mgr.setNSDefaultInt("kRemoteVer-" + fileName, remoteVer);
			} catch (Exception e) {
				mgr.logErrorInfo("remote file " + fileName + " not loaded: " + e);
			}
			tmp.delete();
			progress(fileName, ok ? 100 : -1);
			if (ok)
				SNSServerHelper.runOnUI(() -> {
					if (listener != null)
						listener.updateWorldMapNodeUI(fileName);
				});
		}).start();
	}

	private void progress(final String fileName, final int percent) {
		SNSServerHelper.runOnUI(() -> {
			if (listener != null)
				listener.fileLoadingPercent(fileName, percent);
		});
	}
}
