/*
 * Stand-in for Facebook's Graph servers behind the Facebook SDK stand-in (stubs/java/com/facebook):
 * a small in-memory graph that a test fills: the player ("me"), friends, app requests and feed posts.
 * Session, Request and WebDialog read and write it; SocialServer's token link checks tokens here.
 */
package standin;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FacebookGraph {
	static final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	static final List<String> friends = new ArrayList<String>();
	static final Map<String, JSONObject> requests = new LinkedHashMap<String, JSONObject>();
	static final List<JSONObject> posts = new ArrayList<JSONObject>();
	static final Map<String, String> tokens = new HashMap<String, String>();	// access token -> user id
	static String me, cachedToken;
	static int nextId = 1000;

	public static synchronized void reset() {
		users.clear();
		friends.clear();
		requests.clear();
		posts.clear();
		tokens.clear();
		me = cachedToken = null;
		com.facebook.Session.setActiveSession(null);
	}

	/** The player; a session opens for this user. */
	public static synchronized void setMe(String id, String name, String gender, String locale) throws Exception {
		users.put(id, user(id, name, true).put("gender", gender).put("locale", locale));
		me = id;
	}

	public static synchronized void addFriend(String id, String name, boolean installed) throws Exception {
		users.put(id, user(id, name, installed));
		friends.add(id);
	}

	/** An app request from a friend to the player; returns its id. */
	public static synchronized String addRequest(String fromId, String fromName, String message, String data) throws Exception {
		return request(String.valueOf(nextId++), new JSONObject().put("id", fromId).put("name", fromName), me, message, data);
	}

	public static synchronized boolean hasRequest(String id) {
		return requests.containsKey(id);
	}

	/** Every app request in the graph (sent by the player or to the player). */
	public static synchronized JSONArray requests() {
		return new JSONArray(requests.values());
	}

	public static synchronized JSONArray posts() {
		return new JSONArray(posts);
	}

	/** The Facebook user of an access token, null when it is not valid. */
	public static synchronized String userOfToken(String token) {
		return token == null ? null : tokens.get(token);
	}

	// --- used by the SDK stand-in ---

	/** The token kept from the last log-in (null after closeAndClearTokenInformation). */
	public static synchronized String cachedToken() {
		return cachedToken;
	}

	/** Log-in of the player: a new access token, null when the graph has no player. */
	public static synchronized String login() {
		if (me == null)
			return null;
		cachedToken = "fbtoken" + nextId++;
		tokens.put(cachedToken, me);
		return cachedToken;
	}

	public static synchronized void logout(String token) {
		tokens.remove(token);
		if (token != null && token.equals(cachedToken))
			cachedToken = null;
	}

	/** Answers a Graph API call: the result object or {error: {message, type, code}}. */
	public static synchronized JSONObject answer(String token, String method, String path, Bundle params, String version) throws Exception {
		String uid = userOfToken(token);
		if (uid == null)
			return error(190, "OAuthException", "An active access token must be used.");
		path = path.startsWith("/") ? path.substring(1) : path;
		if (path.equals("me") || path.startsWith("me/"))
			path = uid + path.substring(2);
		String fields = params == null ? null : params.getString("fields");
		if (path.equals("fql"))
			return "v1.0".equals(version) ? fql(uid, params == null ? "" : params.getString("q", "")) : error(12, "OAuthException", "FQL is only available for v1.0");
		if (method.equals("GET") && path.equals(uid + "/friends")) {
			JSONArray data = new JSONArray();
			for (String id : friends)
				data.put(select(users.get(id), fields));
			return new JSONObject().put("data", data);
		}
		if (method.equals("GET") && path.equals(uid + "/apprequests")) {
			JSONArray data = new JSONArray();
			for (JSONObject r : requests.values())
				if (uid.equals(r.getJSONObject("to").getString("id")))
					data.put(select(r, fields));
			return new JSONObject().put("data", data);
		}
		String id = requests.containsKey(path) ? path : path + "_" + uid;
		if (method.equals("DELETE") && requests.remove(id) != null)
			return new JSONObject().put("success", true);
		if (method.equals("GET") && (users.containsKey(path) || requests.containsKey(id)))
			return select(users.containsKey(path) ? users.get(path) : requests.get(id), fields);
		return error(803, "OAuthException", "Unknown path components: /" + path);
	}

	/** Feed dialog: stores the post and returns {post_id}, null without a valid token. */
	public static synchronized Bundle post(String token, Bundle params) throws Exception {
		String uid = userOfToken(token);
		if (uid == null)
			return null;
		JSONObject post = new JSONObject().put("id", uid + "_" + nextId++).put("from", ref(uid));
		for (String key : params.keySet())
			post.put(key, params.get(key));
		posts.add(post);
		Bundle values = new Bundle();
		values.putString("post_id", post.getString("id"));
		return values;
	}

	/** Requests dialog: to the "to" list or else the friends its filters choose; {request, to[n]}. */
	public static synchronized Bundle sendRequests(String token, Bundle params) throws Exception {
		String uid = userOfToken(token);
		if (uid == null)
			return null;
		List<String> to = new ArrayList<String>();
		String filter = params.getString("filters", "");
		if (params.getString("to") != null) {
			for (String id : params.getString("to").split(","))
				to.add(id.trim());
		} else {
			for (String id : friends)
				if (!filter.equals("app_users") && !filter.equals("app_non_users") || users.get(id).getBoolean("installed") == filter.equals("app_users"))
					to.add(id);
		}
		Bundle values = new Bundle();
		if (to.isEmpty())
			return values;
		String requestId = String.valueOf(nextId++);
		JSONObject from = ref(uid);
		for (int i = 0; i < to.size(); i++) {
			request(requestId, from, to.get(i), params.getString("message"), params.getString("data"));
			values.putString("to[" + i + "]", to.get(i));
		}
		values.putString("request", requestId);
		return values;
	}

	static JSONObject user(String id, String name, boolean installed) throws Exception {
		return new JSONObject().put("id", id).put("name", name).put("first_name", name.split(" ")[0]).put("installed", installed);
	}

	static JSONObject ref(String id) throws Exception {
		JSONObject u = users.get(id);
		return new JSONObject().put("id", id).put("name", u == null ? "" : u.optString("name"));
	}

	static String request(String requestId, JSONObject from, String to, String message, String data) throws Exception {
		String id = requestId + "_" + to;
		requests.put(id, new JSONObject().put("id", id).put("from", from).put("to", ref(to)).put("message", message)
				.put("data", data).put("created_time", System.currentTimeMillis() / 1000));
		return id;
	}

	/** Only the asked fields (and the id), as the Graph API answers. */
	static JSONObject select(JSONObject o, String fields) throws Exception {
		if (fields == null)
			return new JSONObject(o.toString());
		JSONObject out = new JSONObject().put("id", o.get("id"));
		for (String f : fields.split(","))
			if (o.has(f.trim()))
				out.put(f.trim(), o.get(f.trim()));
		return out;
	}

	/** FQL, just the apprequest table of the viewer: SELECT a,b FROM apprequest WHERE ... recipient_uid=me(). */
	static JSONObject fql(String uid, String q) throws Exception {
		Matcher m = Pattern.compile("(?i)SELECT\\s+(.+?)\\s+FROM\\s+apprequest\\s+WHERE\\s+.*recipient_uid\\s*=\\s*me\\(\\).*").matcher(q.trim());
		if (!m.matches())
			return error(601, "OAuthException", "Parser error: unsupported query");
		JSONArray data = new JSONArray();
		for (JSONObject r : requests.values()) {
			if (!uid.equals(r.getJSONObject("to").getString("id")))
				continue;
			JSONObject row = new JSONObject();
			for (String c : m.group(1).split(",")) {
				c = c.trim();
				Object v = c.equals("request_id") ? r.get("id") : c.equals("sender_uid") ? r.getJSONObject("from").get("id")
						: c.equals("recipient_uid") ? uid : r.opt(c);
				row.put(c, v == null ? JSONObject.NULL : v);
			}
			data.put(row);
		}
		return new JSONObject().put("data", data);
	}

	static JSONObject error(int code, String type, String message) throws Exception {
		return new JSONObject().put("error", new JSONObject().put("code", code).put("type", type).put("message", message));
	}
}
