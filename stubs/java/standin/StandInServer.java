/*
 * Stand-in for every server that the game and the nGage SDK talk to (game server, image server,
 * VIP/wheel server, stats, tickets, remote data, the Facebook token link and the nGage ad server).
 * One JDK HTTP server on 127.0.0.1; the code's own host names stay, and the JVM's proxy setting
 * (http.proxyHost / http.proxyPort), which start() sets, brings their requests here. Each part
 * registers the host names it answers for; all state is in memory.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {
	/** Answers one request: a String (sent as UTF-8), a byte[] or null (404). */
	public interface Handler {
		Object handle(Request request) throws Exception;
	}

	public static final class Request {
		public final String method, host, path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final byte[] body;

		Request(String method, String host, String path, byte[] body) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.body = body;
		}

		public String param(String name) {
			return params.get(name);
		}
	}

	static final Map<String, Handler> hosts = new ConcurrentHashMap<String, Handler>();
	static HttpServer server;

	/** Starts the server once, points the JVM's HTTP proxy setting at it and returns its port. */
	public static synchronized int start() throws Exception {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", StandInServer::serve);
			server.start();
			NGageAdServer.install();
			GameServer.install();
			SocialServer.install();
			VipServer.install();
		}
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	/** Clears the state of every part. */
	public static void reset() {
		NGageAdServer.reset();
		GameServer.reset();
		SocialServer.reset();
		VipServer.reset();
	}

	public static void register(String host, Handler handler) {
		hosts.put(host, handler);
	}

	static void serve(HttpExchange exchange) {
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
			if (host != null && host.indexOf(':') > 0)
				host = host.substring(0, host.indexOf(':'));
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			for (int n; (n = in.read(chunk)) > 0; )
				buffer.write(chunk, 0, n);
			Request request = new Request(exchange.getRequestMethod(), host, uri.getPath(), buffer.toByteArray());
			parse(uri.getRawQuery(), request.params);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				parse(new String(request.body, StandardCharsets.UTF_8), request.params);
			Handler handler = host == null ? null : hosts.get(host);
			Object answer = handler == null ? null : handler.handle(request);
			byte[] out = answer instanceof byte[] ? (byte[]) answer
					: answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	static void parse(String text, Map<String, String> into) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}
}
