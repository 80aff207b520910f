/*
 * Stand-in for the remote services the code calls (sign-in and Graph API, billing API and pages,
 * tracking, guest accounts, payment, the payment SDK's server, log upload): one small HTTP server
 * on 127.0.0.1, port 80, and HTTPS on 443 with the key pair the build makes. The code's host names
 * reach it through stubs/hosts. Each area's routes live in their own class and compute their
 * answers from the request and their state.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class StandInServer {
	public interface Route {
		Reply handle(Call call) throws Exception;
	}

	/** One request as the server received it. */
	public static final class Call {
		public final String method;
		public final String host;
		public final String path;
		public final Map<String, String> params;
		public final byte[] body;
		public final String contentType;

		Call(String method, String host, String path, Map<String, String> params, byte[] body, String contentType) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.params = params;
			this.body = body;
			this.contentType = contentType;
		}

		public String param(String name) {
			return params.get(name);
		}

		@Override
		public String toString() {
			return method + " " + host + path + " " + params;
		}
	}

	public static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Reply json(JSONObject json) {
			return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
		}

		public static Reply text(int status, String text) {
			return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
	/** Every request received, oldest first. */
	public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
	private static boolean started = false;

	private StandInServer() {
	}

	/** A route for every host; a host-specific route wins over it. */
	public static void route(String path, Route route) {
		routes.put(path, route);
	}

	public static void route(String host, String path, Route route) {
		routes.put(host + path, route);
	}

	/** Starts the server once, with every area's routes. */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		GuestAccountRoutes.register();
		ZingRoutes.register();
		BillingRoutes.register();
		ZaloRoutes.register();
		PaymentRoutes.register();

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", StandInServer::serve);
			server.setExecutor(Executors.newCachedThreadPool(runnable -> {
				Thread thread = new Thread(runnable, "stand-in server");
				thread.setDaemon(true);
				return thread;
			}));
			server.start();
		}
		started = true;
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			String path = exchange.getRequestURI().getPath();
			byte[] body = exchange.getRequestBody().readAllBytes();
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> params = new LinkedHashMap<String, String>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			}
			Call call = new Call(exchange.getRequestMethod(), host, path, params, body, type);
			calls.add(call);
			Route route = routes.get(host + path);
			if (route == null) {
				route = routes.get(path);
			}
			reply = route == null ? Reply.text(404, "no route for " + host + path) : route.handle(call);
		} catch (Exception e) {
			reply = Reply.text(500, String.valueOf(e));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}
}
