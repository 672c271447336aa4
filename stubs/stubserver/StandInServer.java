/*
 * Stand-in for the app's REST server (BaseService.REST_SVR, "http://api.edu.example/v3"), which
 * cannot be reached: a small HTTP server on loopback that answers the same paths under /v3/,
 * computing each answer from an in-memory store seeded from seed.json, and serves the files that
 * its data names under /files/. Used by the app's runs and tests.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

	/** One REST path: it returns the envelope's data, or throws Fail for a logical error. */
	interface Api {
		Object call(Req r);
	}

	/** A logical error: HTTP 200 with success false and this message, as the app expects. */
	static class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}

	/** One call: its path, its query and body fields, its uploads and the signed-in caller. */
	static class Req {
		String path;
		Matcher match;
		final Map<String, String> params = new HashMap<String, String>();
		/** form field name -> URL of the uploaded file, now served by this server */
		final Map<String, String> files = new HashMap<String, String>();
		/** the caller when uid and t match a login, else null */
		Map<String, Object> user;

		String str(String key) {
			String v = params.get(key);
			return v == null ? "" : v.trim();
		}

		long num(String key, long def) {
			try {
				return Long.parseLong(str(key));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		int id(String key) {
			return (int) num(key, 0);
		}

		/** A number captured by the path pattern. */
		int group(int n) {
			return Integer.parseInt(match.group(n));
		}

		int uid() {
			return Store.i(user, "id");
		}
	}

	/** Paths the app calls before a login; every other path needs uid and t of a login. */
	private static final List<String> OPEN = Arrays.asList("user/login", "user/lx/reg",
			"user/activation/sendcode", "user/password/reset", "user/langding/page/image", "user/config/get");

	final Store store;
	final FileStore files;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private final Map<Pattern, Api> routes = new LinkedHashMap<Pattern, Api>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * While set, a web page in front of the server (a network's sign-in page, say) answers every
	 * REST call with this text; reset() clears it.
	 */
	public volatile String frontPage;

	private StandInServer(int port, Store store) throws IOException {
		this.store = store;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		store.filesBase = "http://127.0.0.1:" + http.getAddress().getPort() + "/files/";
		files = new FileStore(store);
		http.createContext("/v3/", ex -> answer(ex, this::api));
		http.createContext("/files/", ex -> answer(ex, this::file));
		http.setExecutor(pool);
		AccountApi.routes(this, store);
		CourseApi.routes(this, store);
		SocialApi.routes(this, store);
		WareApi.routes(this, store);
		TopicApi.routes(this, store);
		PersonalApi.routes(this, store);
		SettingsApi.routes(this, store);
		WorkApi.routes(this, store);
	}

	private static StandInServer shared;

	/** Starts a server on 127.0.0.1 (port 0 = any free port) with the data of seed.json. */
	public static StandInServer start(int port) {
		try {
			Reader seed = seed();
			StandInServer s;
			try {
				s = new StandInServer(port, new Store(seed));
			} finally {
				seed.close();
			}
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The one server that the app's runs and tests share, started on first use. */
	public static synchronized StandInServer shared() {
		if (shared == null)
			shared = start(0);
		return shared;
	}

	/** Puts the store back to the data of seed.json and forgets the calls, as between two tests. */
	public void reset() {
		try {
			Reader seed = seed();
			try {
				synchronized (store) {
					store.load(seed);
				}
			} finally {
				seed.close();
			}
			requests.clear();
			frontPage = null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static Reader seed() throws IOException {
		InputStream seed = StandInServer.class.getResourceAsStream("seed.json");
		if (seed == null)
			seed = new FileInputStream(new File("stubs/stubserver/seed.json"));
		return new InputStreamReader(seed, StandardCharsets.UTF_8);
	}

	/** The address to put in place of REST_SVR, e.g. "http://127.0.0.1:PORT/v3". */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/v3";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Every call so far, as "METHOD path?query", oldest first. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	/** The last reset code sent to this phone number, or null. */
	public String sentCode(String phone) {
		synchronized (store) {
			Map<String, Object> u = store.userByLoginName(phone);
			List<Map<String, Object>> codes = store.where("codes", "uid", Store.i(u, "id"));
			return u == null || codes.isEmpty() ? null : Store.s(codes.get(codes.size() - 1), "code");
		}
	}

	/** Adds a REST path (a regular expression over the part after /v3/). */
	void on(String path, Api api) {
		routes.put(Pattern.compile(path), api);
	}

	private interface Handler {
		void handle(HttpExchange ex) throws IOException;
	}

	private void answer(HttpExchange ex, Handler h) throws IOException {
		try {
			h.handle(ex);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.path = ex.getRequestURI().getRawPath().substring("/v3/".length());
		String query = ex.getRequestURI().getRawQuery();
		requests.add(ex.getRequestMethod() + " " + r.path + (query == null ? "" : "?" + query));
		parseForm(query, r.params);
		if ("POST".equals(ex.getRequestMethod()))
			parseBody(ex, r);
		if (frontPage != null) {
			send(ex, 200, "text/html; charset=utf-8", frontPage.getBytes(StandardCharsets.UTF_8));
			return;
		}
		Api api = null;
		for (Map.Entry<Pattern, Api> e : routes.entrySet()) {
			r.match = e.getKey().matcher(r.path);
			if (r.match.matches()) {
				api = e.getValue();
				break;
			}
		}
		if (api == null) {
			System.err.println("stand-in server: no such path " + r.path);
			send(ex, 404, "application/json", envelope(false, null, "no such path: " + r.path));
			return;
		}
		byte[] body;
		synchronized (store) {
			try {
				r.user = store.userByToken(r.id("uid"), r.str("t"));
				if (r.user == null && !OPEN.contains(r.path))
					throw new Fail("登录已失效，请重新登录");
				body = envelope(true, api.call(r), null);
			} catch (Fail f) {
				body = envelope(false, null, f.getMessage());
			}
		}
		send(ex, 200, "application/json; charset=utf-8", body);
	}

	private static byte[] envelope(boolean success, Object data, String error) {
		return Store.GSON.toJson(Store.obj("success", success, "data", data, "error",
				error == null ? null : Store.obj("message", error), "timestamp", System.currentTimeMillis()))
				.getBytes(StandardCharsets.UTF_8);
	}

	/** GET of a file, whole or from a Range "bytes=N-" / "bytes=N-M" (206). */
	private void file(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/files/".length());
		requests.add(ex.getRequestMethod() + " /files/" + name);
		byte[] b;
		synchronized (store) {
			b = files.get(name);
		}
		if (b == null) {
			send(ex, 404, "text/plain", ("no such file: " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
		if (m == null || !m.matches()) {
			send(ex, 200, FileStore.type(name), b);
			return;
		}
		long from = Long.parseLong(m.group(1));
		long to = m.group(2).isEmpty() ? b.length - 1 : Math.min(Long.parseLong(m.group(2)), b.length - 1);
		if (from >= b.length || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
		send(ex, 206, FileStore.type(name), Arrays.copyOfRange(b, (int) from, (int) to + 1));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod()) || body.length == 0) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Query or form fields; of a repeated name the first value counts, as a servlet's getParameter gives it. */
	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			into.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	/** URL-decodes a query value; raw values the app sends unencoded stay as they are. */
	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			return s;
		}
	}

	/** A form-urlencoded or multipart body; uploaded files are kept and served back by URL. */
	private void parseBody(HttpExchange ex, Req r) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) > 0;)
			buf.write(chunk, 0, n);
		byte[] body = buf.toByteArray();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!type.startsWith("multipart/") || !boundary.find()) {
			parseForm(new String(body, StandardCharsets.UTF_8), r.params);
			return;
		}
		byte[] delim = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		// the first delimiter has no CRLF before it: search from -2 over a body prefixed by CRLF
		byte[] all = new byte[body.length + 2];
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		int at = indexOf(all, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < all.length && all[start] == '-' && all[start + 1] == '-')
				break;
			int head = start + 2;
			int end = indexOf(all, delim, head);
			int split = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
			if (end < 0 || split < 0 || split > end)
				break;
			String headers = new String(all, head, split - head, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(all, split + 4, end);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (name != null && fileName != null) {
				synchronized (store) {
					r.files.put(name, files.upload(fileName, content));
				}
			} else if (name != null)
				r.params.put(name, new String(content, StandardCharsets.UTF_8));
			at = end;
		}
	}

	private static String attribute(String headers, String key) {
		Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] in, byte[] what, int from) {
		outer: for (int k = from; k <= in.length - what.length; k++) {
			for (int j = 0; j < what.length; j++)
				if (in[k + j] != what[j])
					continue outer;
			return k;
		}
		return -1;
	}

	/** Runs a server on the port given (default 8080) until the process ends. */
	public static void main(String[] args) {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.baseUrl());
	}
}
