/*
 * Part of the stand-in server (see StandInServer): the social services of the game.
 * tickets.example: ticketAdd.php / ticketGet.php, unlock tickets between friends, signed with MD5 and
 * the TICKET_*_SALT literals of the code. remotedata.example: auth / get / update, the signed key/value
 * store of the Facebook ranking. fblink.example: auth/loginbyfacebook (a server token for a Facebook
 * access token of FacebookGraph) and user/syncdata (the player's save). And fbBind.php of the game
 * server host (the Facebook id of a game account). All in memory.
 */
package standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SocialServer {
	static final Map<String, String> bindings = new HashMap<String, String>();	// fb id -> uid
	static final Map<String, JSONArray> tickets = new HashMap<String, JSONArray>();	// uid -> tickets not yet fetched
	static final Map<String, String[]> dataSessions = new HashMap<String, String[]>();	// token -> {type, uuid, secret}
	static final Map<String, Map<String, String>> entities = new HashMap<String, Map<String, String>>();	// type/uuid -> key -> val
	static final Map<String, Long> casValues = new HashMap<String, Long>();	// type/uuid/key -> cas
	static final Map<String, String> linkTokens = new HashMap<String, String>();	// server token -> fb id
	/** Test switch: remote-data auth answers an error. */
	public static volatile boolean authDown;

	static void install() {
		StandInServer.register("tickets.example", SocialServer::tickets);
		StandInServer.register("remotedata.example", SocialServer::remoteData);
		StandInServer.register("fblink.example", SocialServer::fbLink);
		GameServer.addPath("/fbBind.php", SocialServer::fbBind);
	}

	public static synchronized void reset() {
		bindings.clear();
		tickets.clear();
		dataSessions.clear();
		entities.clear();
		casValues.clear();
		linkTokens.clear();
		authDown = false;
	}

	/** Binds a Facebook id (as the game sends it, with any HMAC prefix) to a game account. */
	public static synchronized void bind(String fbid, String uid) {
		bindings.put(fbid, uid);
	}

	public static synchronized String boundUid(String fbid) {
		return bindings.get(fbid);
	}

	/** A ticket for a game account, as ticketAdd.php keeps it. */
	public static synchronized void addTicket(String uid, JSONObject gift) {
		if (!tickets.containsKey(uid))
			tickets.put(uid, new JSONArray());
		tickets.get(uid).put(gift);
	}

	/** Tickets waiting for a game account (ticketGet.php hands them out once). */
	public static synchronized JSONArray pendingTickets(String uid) {
		JSONArray list = tickets.containsKey(uid) ? tickets.get(uid) : new JSONArray(), copy = new JSONArray();
		for (int i = 0; i < list.length(); i++)
			copy.put(list.opt(i));
		return copy;
	}

	public static synchronized void putRemoteData(String type, String uuid, String key, String val) {
		entity(type, uuid).put(key, val);
	}

	public static synchronized String remoteData(String type, String uuid, String key) {
		return entity(type, uuid).get(key);
	}

	/** fbBind.php?fbid&sessionKey: 1 bound to this account, -1 was unbound (bound now), -2 bound to another (uid). */
	static synchronized Object fbBind(StandInServer.Request r) throws Exception {
		String uid = GameServer.sessionUser(r.param("sessionKey")), fbid = r.param("fbid");
		if (uid == null || fbid == null || fbid.isEmpty())
			return new JSONObject().put("success", 0).toString();
		String bound = bindings.get(fbid);
		if (bound == null)
			bindings.put(fbid, uid);
		int success = bound == null ? -1 : bound.equals(uid) ? 1 : -2;
		return new JSONObject().put("success", success).put("uid", bound == null ? uid : bound).toString();
	}

	static synchronized Object tickets(StandInServer.Request r) throws Exception {
		String uid = r.param("uid"), time = r.param("time"), sig = r.param("sig");
		if (uid == null || time == null || sig == null)
			return "{\"ret\":1}";
		switch (r.path) {
		case "/ticketAdd.php":
			String gift = r.param("gift");
			if (gift == null || !sig.equals(md5(md5(gift) + "-TICKET_ADD_SALT-" + time)))
				return "{\"ret\":1}";
			addTicket(uid, new JSONObject(gift));
			return "{\"ret\":0}";
		case "/ticketGet.php":
			if (!sig.equals(md5(uid + "-TICKET_GET_SALT-" + time)))
				return "{\"ret\":1}";
			JSONArray list = tickets.remove(uid);
			return new JSONObject().put("ret", 0).put("tickets", list == null ? new JSONArray() : list).toString();
		default:
			return null;
		}
	}

	static synchronized Object remoteData(StandInServer.Request r) throws Exception {
		if (r.path.equals("/auth")) {
			String type = r.param("type"), uuid = r.param("uuid");
			if (authDown || type == null || uuid == null || uuid.isEmpty())
				return "{\"ret\":1001}";
			if ("1".equals(r.param("renew")))
				dataSessions.values().removeIf(s -> s[0].equals(type) && s[1].equals(uuid));
			String token = UUID.randomUUID().toString().replace("-", ""), secret = UUID.randomUUID().toString().replace("-", "");
			dataSessions.put(token, new String[]{type, uuid, secret});
			return new JSONObject().put("ret", 0).put("token", token).put("secret", secret).toString();
		}
		String token = r.param("token");
		String[] session = token == null ? null : dataSessions.get(token);
		if (session == null)
			return "{\"ret\":1001}";
		switch (r.path) {
		case "/get":
			String uuids = r.param("uuids"), keys = r.param("keys");
			if (uuids == null || keys == null || !md5(token + "-" + uuids + "-" + keys + "-" + session[2]).equals(r.param("sig")))
				return "{\"ret\":1003}";
			String type = r.param("type") == null ? session[0] : r.param("type");
			String[] u = uuids.split(","), k = keys.split(",");
			Map<String, JSONArray> found = new HashMap<String, JSONArray>();
			List<String> order = new ArrayList<String>();
			for (int i = 0; i < u.length && i < k.length; i++) {
				String val = entity(type, u[i]).get(k[i]);
				if (val == null)
					continue;
				if (!found.containsKey(u[i])) {
					found.put(u[i], new JSONArray());
					order.add(u[i]);
				}
				found.get(u[i]).put(new JSONObject().put("key", k[i]).put("val", val));
			}
			JSONArray list = new JSONArray();
			for (String id : order)
				list.put(new JSONObject().put("uuid", id).put("type", type).put("data", found.get(id)));
			return new JSONObject().put("ret", 0).put("entities", list).toString();
		case "/update":
			String key = r.param("key"), val = r.param("val"), cas = r.param("cas");
			if (key == null || val == null || !md5(token + "-" + key + "-" + val + "-" + session[2]).equals(r.param("sig")))
				return "{\"ret\":1003}";
			String casKey = session[0] + "/" + session[1] + "/" + key;
			if (cas != null) {
				Long stored = casValues.get(casKey);
				if (stored != null && Long.parseLong(cas) < stored)
					return "{\"ret\":1002}";
				casValues.put(casKey, Long.parseLong(cas));
			}
			entity(session[0], session[1]).put(key, val);
			return "{\"ret\":0}";
		default:
			return null;
		}
	}

	static synchronized Object fbLink(StandInServer.Request r) throws Exception {
		switch (r.path) {
		case "/auth/loginbyfacebook":
			String fbid = FacebookGraph.userOfToken(r.param("access_token"));
			if (fbid == null)
				return "{\"ret\":1,\"error\":\"invalid access_token\"}";
			String token = UUID.randomUUID().toString().replace("-", "");
			linkTokens.put(token, fbid);
			return new JSONObject().put("ret", 0).put("token", token).toString();
		case "/user/syncdata":
			String owner = r.param("token") == null ? null : linkTokens.get(r.param("token"));
			if (owner == null || r.param("data") == null)
				return "{\"ret\":1}";
			return "{\"ret\":0}";
		default:
			return null;
		}
	}

	static Map<String, String> entity(String type, String uuid) {
		String id = type + "/" + uuid;
		if (!entities.containsKey(id))
			entities.put(id, new HashMap<String, String>());
		return entities.get(id);
	}

	static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
