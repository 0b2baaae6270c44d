/*
 * Part of the stand-in server (see StandInServer): the game server (host gameserver.example:
 * session.php, itemFile.php, saveUpload.php, syncPay.php) and the image server (host images.example:
 * plain files by path). Remote config, item files and image files are set by tests; all in memory.
 */
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Paths added with addPath are answered first; the rest go to the built-in game answers, and the
 * image host returns stored bytes by path. A session call keeps the uid it is given, or else the
 * one remembered for its udid, or else takes the next number from 100001. It replies with a new
 * key, the time (the set server time, or the clock when 0), the config and the item versions. Save
 * and pay uploads succeed only when the uid owns the session key, and unknown paths answer null.
 */
public final class GameServer {
	static final Map<String, String> sessions = new HashMap<String, String>();	// session key -> uid
	static final Map<String, String> deviceUsers = new HashMap<String, String>();
	static final Map<String, String> saves = new HashMap<String, String>();
	static final Map<String, Integer> totalPays = new HashMap<String, Integer>();
	static final Map<String, String> itemFiles = new HashMap<String, String>();
	static final Map<String, Integer> itemVersions = new HashMap<String, Integer>();
	static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	static final Map<String, StandInServer.Handler> otherPaths = new HashMap<String, StandInServer.Handler>();
	static JSONObject config = new JSONObject();
	static long serverTime = 0;
	static int nextUser = 100001;

	static void install() {
		StandInServer.register("gameserver.example", GameServer::game);
		StandInServer.register("images.example", r -> file(r.path));
	}

	public static synchronized void reset() {
		sessions.clear();
		deviceUsers.clear();
		saves.clear();
		totalPays.clear();
		itemFiles.clear();
		itemVersions.clear();
		files.clear();
		config = new JSONObject();
		serverTime = 0;
		nextUser = 100001;
	}

	/** Another part answering a path on the game server host (e.g. "/fbBind.php"). */
	public static synchronized void addPath(String path, StandInServer.Handler handler) {
		otherPaths.put(path, handler);
	}

	public static synchronized void setConfig(String key, Object value) throws Exception {
		config.put(key, value);
	}

	public static synchronized void setItemFile(String name, String content, int version) {
		itemFiles.put(name, content);
		itemVersions.put(name, version);
	}

	/** A file of the image server, e.g. "/item_files/machine1.zip". */
	public static synchronized void setFile(String path, byte[] bytes) {
		files.put(path, bytes);
	}

	/** Seconds the session reply gives as server time (0: the clock). */
	public static synchronized void setServerTime(long seconds) {
		serverTime = seconds;
	}

	public static synchronized String sessionUser(String sessionKey) {
		return sessionKey == null ? null : sessions.get(sessionKey);
	}

	public static synchronized String savedData(String uid) {
		return saves.get(uid);
	}

	public static synchronized Integer totalPay(String uid) {
		return totalPays.get(uid);
	}

	static synchronized byte[] file(String path) {
		return files.get(path);
	}

	static Object game(StandInServer.Request r) throws Exception {
		StandInServer.Handler other;
		synchronized (GameServer.class) {
			other = otherPaths.get(r.path);
		}
		return other != null ? other.handle(r) : answer(r);
	}

	static synchronized Object answer(StandInServer.Request r) throws Exception {
		String uid = r.param("uid");
		switch (r.path) {
		case "/session.php":
			String udid = r.param("udid") == null ? "" : r.param("udid");
			if (uid == null || uid.isEmpty())
				uid = deviceUsers.get(udid);
			if (uid == null)
				uid = String.valueOf(nextUser++);
			deviceUsers.put(udid, uid);
			String key = UUID.randomUUID().toString().replace("-", "");
			sessions.put(key, uid);
			return new JSONObject().put("uid", uid).put("sessionKey", key)
					.put("time", serverTime > 0 ? serverTime : System.currentTimeMillis() / 1000)
					.put("config", new JSONObject(config.toString())).put("itemFiles", new JSONObject(itemVersions)).toString();
		case "/itemFile.php":
			return itemFiles.get(r.param("name"));
		case "/saveUpload.php":
		case "/syncPay.php":
			if (uid == null || !uid.equals(sessionUser(r.param("sessionKey"))))
				return "{\"success\":0}";
			if (r.path.equals("/saveUpload.php"))
				saves.put(uid, r.param("data"));
			else
				totalPays.put(uid, Integer.parseInt(r.param("totalPay")));
			return "{\"success\":1}";
		default:
			return null;
		}
	}
}
