/*
 * Stand-in for the VIP / big-wheel server (http://slotsbonus.example/) and the spin-stats server
 * (http://stats.example/api/statSpin.php); a part of StandInServer. VIP requests and replies carry
 * `data` = Base64(DES-CBC(json)) with key and iv "KEY_HERE" (zlib before DES when usezip is 1).
 * The wheel offers a reward and seed per user, accepts it once, and builds the recent, rank and
 * per-user lists from the applied rewards; stats with a valid signature are kept.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VipServer {
	static final byte[] KEY = "KEY_HERE".getBytes(StandardCharsets.US_ASCII);
	static final String STAT_SECRET = "STAT_SECRET_PLACEHOLDER";
	static final int LIST_SIZE = 20;
	static final Map<String, JSONObject> infos = new HashMap<String, JSONObject>();	// uid -> posted info
	static final Map<String, String[]> offers = new HashMap<String, String[]>();	// uid -> {reward, seed}
	static final List<JSONObject> rewards = new ArrayList<JSONObject>();	// applied, oldest first
	static final List<Map<String, String>> stats = new ArrayList<Map<String, String>>();
	static final SecureRandom random = new SecureRandom();

	static void install() {
		StandInServer.register("slotsbonus.example", VipServer::vip);
		StandInServer.register("stats.example", VipServer::stat);
	}

	static synchronized void reset() {
		infos.clear();
		offers.clear();
		rewards.clear();
		stats.clear();
	}

	/** The info last posted to info/sync for a user, or null. */
	public static synchronized JSONObject vipInfo(String uid) {
		return infos.get(uid);
	}

	/** The parameters of every stats post whose signature was valid. */
	public static synchronized List<Map<String, String>> acceptedStats() {
		return new ArrayList<Map<String, String>>(stats);
	}

	static synchronized Object vip(StandInServer.Request request) throws Exception {
		JSONObject in;
		try {
			byte[] plain = des(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(request.param("data")));
			in = new JSONObject(new String("1".equals(request.param("usezip")) ? inflate(plain) : plain, StandardCharsets.UTF_8));
		} catch (Exception e) {
			return "failed";
		}
		String uid = in.optString("uid");
		Object out;
		if (request.path.equals("/info/sync")) {
			infos.put(uid, in);
			out = new JSONObject().put("result", 0);
		} else if (request.path.equals("/vip/sync")) {
			String[] offer = offers.get(uid);
			if (offer == null) {
				// one more step of 10000 per $10 paid (total is in cents), at most 10 steps
				int reward = 10000 * (1 + Math.min(in.optInt("total") / 1000, 10));
				offer = new String[] {String.valueOf(reward), Long.toHexString(random.nextLong())};
				offers.put(uid, offer);
			}
			out = new JSONObject().put("reward", Integer.parseInt(offer[0])).put("seed", offer[1]);
		} else if (request.path.equals("/vip/apply")) {
			String[] offer = offers.get(uid);
			if (offer == null || !offer[0].equals(in.optString("reward")) || !offer[1].equals(in.optString("seed"))) {
				out = new JSONObject().put("result", 1);	// nothing offered, or not what was offered
			} else {
				offers.remove(uid);
				rewards.add(new JSONObject().put("id", rewards.size() + 1).put("uid", uid)
						.put("reward", Integer.parseInt(offer[0])).put("reward_at", System.currentTimeMillis() / 1000));
				out = new JSONObject().put("result", 0).put("reward", Integer.parseInt(offer[0])).put("seed", offer[1]);
			}
		} else if (request.path.equals("/reward/recent")) {
			JSONArray list = new JSONArray();
			for (int i = rewards.size() - 1; i >= 0 && list.length() < LIST_SIZE; i--) {
				JSONObject r = rewards.get(i);
				list.put(new JSONObject().put("name", name(r.optString("uid"))).put("reward", r.optInt("reward"))
						.put("reward_at", r.optLong("reward_at")));
			}
			out = list;
		} else if (request.path.equals("/reward/rank")) {
			Map<String, Integer> totals = new LinkedHashMap<String, Integer>();
			for (JSONObject r : rewards) {
				totals.merge(r.optString("uid"), r.optInt("reward"), Integer::sum);
			}
			List<Map.Entry<String, Integer>> sorted = new ArrayList<Map.Entry<String, Integer>>(totals.entrySet());
			sorted.sort((a, b) -> b.getValue() - a.getValue());
			JSONArray list = new JSONArray();
			for (Map.Entry<String, Integer> e : sorted.subList(0, Math.min(LIST_SIZE, sorted.size()))) {
				list.put(new JSONObject().put("name", name(e.getKey())).put("reward_total", e.getValue()));
			}
			out = list;
		} else if (request.path.equals("/reward/gets")) {
			JSONObject list = new JSONObject();
			for (JSONObject r : rewards) {
				if (r.optString("uid").equals(uid)) {
					list.put(r.optString("id"), new JSONObject().put("content", r.optInt("reward") + " coins from the VIP wheel")
							.put("reward", r.optInt("reward")).put("status", 1));
				}
			}
			out = new JSONObject().put("list", list);
		} else {
			return null;
		}
		byte[] json = out.toString().getBytes(StandardCharsets.UTF_8);
		boolean zip = json.length > 2048;
		String data = Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE, zip ? deflate(json) : json));
		return new JSONObject().put("usezip", zip ? 1 : 0).put("data", data).toString();
	}

	static synchronized Object stat(StandInServer.Request request) throws Exception {
		if (!request.path.equals("/api/statSpin.php")) {
			return null;
		}
		String text = String.format("%s-%s-%s-%s-%s-%s", request.param("hmac"), request.param("time"),
				request.param("userID"), request.param("clientVer"), STAT_SECRET, request.param("spinStat"));
		if (!SocialServer.md5(text).equals(request.param("sig"))) {
			return new JSONObject().put("ret", 1).put("msg", "bad signature").toString();
		}
		stats.add(new LinkedHashMap<String, String>(request.params));
		return new JSONObject().put("ret", 0).toString();
	}

	static String name(String uid) {
		JSONObject info = infos.get(uid);
		String name = info == null ? "" : info.optString("name");
		return name.length() > 0 ? name : uid;
	}

	static byte[] des(int mode, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)), new IvParameterSpec(KEY));
		return cipher.doFinal(data);
	}

	static byte[] deflate(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished())
			out.write(buf, 0, deflater.deflate(buf));
		deflater.end();
		return out.toByteArray();
	}

	static byte[] inflate(byte[] data) throws Exception {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!inflater.finished()) {
			int n = inflater.inflate(buf);
			if (n == 0 && inflater.needsInput())
				throw new IllegalArgumentException("truncated zlib data");
			out.write(buf, 0, n);
		}
		inflater.end();
		return out.toByteArray();
	}
}
