/*
 * Stand-in for the nGage ad server (part of StandInServer; host ngage.example, base URL
 * http://ngage.example/api): devices, sessions, actions with their rewards, pending and reported
 * rewards, achievements, interstitial ads with their taps and images, and client error logs, all
 * in memory. Replies are {"result":{...}}; an ad image (/img/...) is a small generated PNG.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class NGageAdServer {
	static final List<StandInServer.Request> requests = new ArrayList<StandInServer.Request>();
	static final List<String> devices = new ArrayList<String>();
	static final Map<String, String> sessions = new HashMap<String, String>();
	// per device: the actions it completed and its rewards not yet reported
	static final Map<String, List<String>> actions = new HashMap<String, List<String>>();
	static final Map<String, JSONArray> pending = new HashMap<String, JSONArray>();
	// reward given for an action (or for "create"/"login"), achievement titles by action id
	static final Map<String, JSONObject> rewards = new HashMap<String, JSONObject>();
	static final Map<String, String> achievements = new LinkedHashMap<String, String>();
	// interstitial inventory: the replies served one per request
	static final LinkedList<JSONObject> ads = new LinkedList<JSONObject>();
	static int counter;

	static void install() {
		StandInServer.register("ngage.example", NGageAdServer::handle);
	}

	public static synchronized void reset() {
		requests.clear();
		devices.clear();
		sessions.clear();
		actions.clear();
		pending.clear();
		rewards.clear();
		achievements.clear();
		ads.clear();
	}

	/** Gives a reward (shown as a banner, then pending) each time the action completes. */
	public static synchronized void reward(String actionId, String title, String message, String link) throws Exception {
		rewards.put(actionId, new JSONObject().put("title", title).put("message", message).put("target_url", link));
	}

	public static synchronized void achievement(String actionId, String title) {
		achievements.put(actionId, title);
	}

	/** Adds interstitial replies (ads, or {"prompt":...}) to the inventory. */
	public static synchronized void ad(JSONObject reply) {
		ads.add(reply);
	}

	/** The last request to the method (create, login, action, rewards, report_reward, achievements, log_error, custom_text, tap). */
	public static synchronized StandInServer.Request last(String method) {
		for (int i = requests.size() - 1; i >= 0; i--)
			if (requests.get(i).path.startsWith("/api/" + method))
				return requests.get(i);
		return null;
	}

	static synchronized Object handle(StandInServer.Request r) throws Exception {
		requests.add(r);
		if (r.path.startsWith("/img/"))
			return image();
		String method = r.path.substring("/api/".length()), device = r.param("device_id");
		JSONObject result = new JSONObject().put("success", 1);
		if (method.startsWith("custom_text/")) {
			result = ads.isEmpty() ? new JSONObject().put("prompt", "406 no ad") : ads.removeFirst();
		} else if (method.equals("log_error") || method.startsWith("tap/")) {
			// kept as the request
		} else if (method.equals("create") || method.equals("login")) {
			if (method.equals("create") && !devices.contains(device))
				devices.add(device);
			if (!devices.contains(device))
				return reply(result.put("success", 0).put("error", "unknown device"));
			String session = "s" + (++counter);
			sessions.put(session, device);
			result.put("session", session);
			grant(device, method, result);
		} else if ((device = sessions.get(r.param("session"))) == null) {
			result.put("success", 0).put("error", "unknown session");
		} else if (method.equals("action")) {
			actions.computeIfAbsent(device, d -> new ArrayList<String>()).add(r.param("action_id"));
			grant(device, r.param("action_id"), result);
		} else if (method.equals("rewards")) {
			JSONArray all = pending.getOrDefault(device, new JSONArray()), list = new JSONArray();
			int start = Integer.parseInt(r.param("start")), limit = Integer.parseInt(r.param("limit"));
			for (int i = Math.max(start, 1) - 1; i < all.length() && (limit == 0 || list.length() < limit); i++)
				list.put(all.get(i));
			result.put("rewards", list);
		} else if (method.equals("report_reward")) {
			JSONArray all = pending.getOrDefault(device, new JSONArray()), left = new JSONArray();
			for (int i = 0; i < all.length(); i++)
				if (!all.getJSONObject(i).getString("id").equals(r.param("reward_id")))
					left.put(all.get(i));
			pending.put(device, left);
		} else if (method.equals("achievements")) {
			JSONArray list = new JSONArray();
			List<String> done = actions.getOrDefault(device, new ArrayList<String>());
			for (Map.Entry<String, String> a : achievements.entrySet())
				if (r.param("filter") == null || r.param("filter").equals(a.getKey()))
					list.put(new JSONObject().put("id", a.getKey()).put("title", a.getValue()).put("completed", done.contains(a.getKey())));
			result.put("achievements", list);
		} else {
			return null;
		}
		return reply(result);
	}

	// a configured reward for the action becomes a new pending reward of the device and goes in the reply
	static void grant(String device, String actionId, JSONObject result) throws Exception {
		if (rewards.containsKey(actionId)) {
			JSONObject reward = new JSONObject(rewards.get(actionId).toString()).put("id", "r" + (++counter));
			pending.computeIfAbsent(device, d -> new JSONArray()).put(reward);
			result.put("reward", reward);
		}
	}

	// an 8x8 PNG in one colour
	static byte[] image() throws Exception {
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 8; x++)
			for (int y = 0; y < 8; y++)
				image.setRGB(x, y, 0x3366cc);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static String reply(JSONObject result) throws Exception {
		return new JSONObject().put("result", result).toString();
	}
}
