/*
 * run streams the HTTP body into the file in 8 KB chunks, reports rising whole percentages, and
 * ends with exactly one fileLoaded call; any failure deletes the file.
 */
package com.evsara.snsutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL to a local file on its own thread; the callback is called on that thread.
 */
public class AsyncFileLoader implements Runnable {
	public static interface FileLoaderCallback {
		void fileLoaded(AsyncFileLoader loader, boolean isSuccess);
		void fileLoadingPercent(AsyncFileLoader loader, int percent);
	}

	private final String url;
	private final String filePath;
	private final FileLoaderCallback callback;
	private Object userData;

	public AsyncFileLoader(String url, String filePath, FileLoaderCallback callback) {
		this.url = url;
		this.filePath = filePath;
		this.callback = callback;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}

	public void load() {
		new Thread(this, "AsyncFileLoader").start();
	}

	@Override
	public void run() {
		File file = new File(filePath);
		boolean ok = false;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 15 s to connect, 30 s between reads.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 is a failure: nothing is written and the file is deleted.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				long total = conn.getContentLength();
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[8192];
					long done = 0;
					int percent = 0;
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
						done += n;
						// Percent is reported only when it rises: for 20000 bytes, full reads of
						// 8192 give 40, 81, then 100. An unknown length (-1) reports nothing until
						// the final 100.
						int p = total > 0 ? (int) (done * 100 / total) : 0;
						if (p > percent) {
							percent = p;
							callback.fileLoadingPercent(this, p);
						}
					}
					// Makes sure a finished copy always reports 100, e.g. when the length was
					// unknown.
					if (percent < 100) {
						callback.fileLoadingPercent(this, 100);
					}
				} finally {
					out.close();
					in.close();
				}
				ok = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (!ok) {
			// Also removes a partial file left by an interrupted copy.
			file.delete();
		}
		callback.fileLoaded(this, ok);
	}
}
