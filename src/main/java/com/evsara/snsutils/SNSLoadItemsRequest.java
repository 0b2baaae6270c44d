package com.evsara.snsutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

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
				SNSFileUtil.writeTextToOutputStream(out, mgr.addHashToSaveData(text));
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
		final File f = new File(mgr.getItemImagePath(), fileName);
		// loaded beside the old file, which stays when the download fails
		new AsyncFileLoader("http://" + mgr.getImageServerName() + "/item_files/" + fileName, f.getPath() + "~", new AsyncFileLoader.FileLoaderCallback() {
			@Override
			public void fileLoadingPercent(AsyncFileLoader loader, int percent) {
				progress(fileName, Math.min(99, percent));
			}

			@Override
			public void fileLoaded(AsyncFileLoader loader, boolean isSuccess) {
				boolean ok = isSuccess && new File(loader.getFilePath()).renameTo(f);
				if (ok)
					mgr.setNSDefaultInt("kRemoteVer-" + fileName, remoteVer);
				else
					mgr.logErrorInfo("remote file " + fileName + " not loaded");
				progress(fileName, ok ? 100 : -1);
				if (ok)
					SNSServerHelper.runOnUI(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.updateWorldMapNodeUI(fileName);
						}
					});
			}
		}).load();
	}

	private void progress(final String fileName, final int percent) {
		SNSServerHelper.runOnUI(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.fileLoadingPercent(fileName, percent);
			}
		});
	}
}
