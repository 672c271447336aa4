package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The stand-in server's data: named tables of rows (JSON objects), loaded from seed.json and then
 * kept in memory. Rows are plain maps, so a new path needs no new class; numbers read from the
 * seed are Long, numbers put by the server are Integer, and both are read through i().
 * Dates are strings "yyyy-MM-dd HH:mm:ss" in GMT+8, as the app expects them.
 */
class Store {
	static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
			.serializeNulls().disableHtmlEscaping().create();
	/** Page size of every paged list (the app sends only p, 1-based). */
	static final int PAGE = 10;
	private static final SecureRandom RANDOM = new SecureRandom();

	private final Map<String, Object> data = new LinkedHashMap<String, Object>();
	/** "http://127.0.0.1:PORT/files/", set by the server once it has its port. */
	String filesBase = "";

	Store(Reader seed) {
		load(seed);
	}

	/** Replaces all tables with the seed's. */
	void load(Reader seed) {
		data.clear();
		data.putAll(GSON.<Map<String, Object>>fromJson(seed, new TypeToken<LinkedHashMap<String, Object>>() {
		}.getType()));
	}

	@SuppressWarnings("unchecked")
	List<Map<String, Object>> table(String name) {
		Object t = data.get(name);
		if (t == null)
			data.put(name, t = new ArrayList<Map<String, Object>>());
		return (List<Map<String, Object>>) t;
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> config() {
		Object c = data.get("config");
		return c == null ? new LinkedHashMap<String, Object>() : (Map<String, Object>) c;
	}

	/** Rows of a table whose fields equal the given values: where("selections", "uid", 3, "cid", 1). */
	List<Map<String, Object>> where(String table, Object... kv) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(table)) {
			boolean ok = true;
			for (int k = 0; k < kv.length && ok; k += 2)
				ok = same(row.get((String) kv[k]), kv[k + 1]);
			if (ok)
				out.add(row);
		}
		return out;
	}

	Map<String, Object> first(String table, Object... kv) {
		List<Map<String, Object>> rows = where(table, kv);
		return rows.isEmpty() ? null : rows.get(0);
	}

	int count(String table, Object... kv) {
		return where(table, kv).size();
	}

	int nextId(String table) {
		int max = 0;
		for (Map<String, Object> row : table(table))
			max = Math.max(max, i(row, "id"));
		return max + 1;
	}

	Map<String, Object> user(int id) {
		return first("users", "id", id);
	}

	/** The user who signs in with this name: the account name or the phone number. */
	Map<String, Object> userByLoginName(String name) {
		if (name.isEmpty())
			return null;
		for (Map<String, Object> u : table("users"))
			if (name.equals(s(u, "loginname")) || name.equals(s(u, "phone")))
				return u;
		return null;
	}

	/** The user whose id and token these are, or null. */
	Map<String, Object> userByToken(int uid, String token) {
		Map<String, Object> u = user(uid);
		return u != null && !token.isEmpty() && token.equals(s(u, "token")) ? u : null;
	}

	/** An absolute URL for a file the data names by a path under /files/. */
	String abs(String path) {
		return path == null || path.isEmpty() || path.startsWith("http") ? path : filesBase + path;
	}

	/** The short user object of the app's model User. */
	Map<String, Object> brief(Map<String, Object> u) {
		return obj("id", i(u, "id"), "name", s(u, "name"), "url", abs(s(u, "url")), "gender", i(u, "gender"),
				"type", s(u, "type"));
	}

	static boolean same(Object a, Object b) {
		if (a instanceof Number && b instanceof Number)
			return ((Number) a).longValue() == ((Number) b).longValue();
		return a == null ? b == null : a.equals(b);
	}

	static int i(Map<String, Object> row, String key) {
		Object v = row == null ? null : row.get(key);
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	static String s(Map<String, Object> row, String key) {
		Object v = row == null ? null : row.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> m(Map<String, Object> row, String key) {
		Object v = row == null ? null : row.get(key);
		return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<String, Object>();
	}

	/** An ordered JSON object from key, value pairs. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		for (int k = 0; k < kv.length; k += 2)
			o.put((String) kv[k], kv[k + 1]);
		return o;
	}

	/** Page p (1-based) of a list; past the end it is empty. */
	static <T> List<T> page(List<T> all, int p) {
		int from = (Math.max(p, 1) - 1) * PAGE;
		if (from >= all.size())
			return Collections.emptyList();
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + PAGE)));
	}

	/** { recordCount, pageData } as the app's paged envelopes read it. */
	static Map<String, Object> pageData(List<?> all, int p) {
		return obj("recordCount", all.size(), "pageData", page(all, p));
	}

	private static SimpleDateFormat format() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return f;
	}

	static String now() {
		return format().format(new Date());
	}

	/** Milliseconds of a stored date string; 0 when it is missing or malformed. */
	static long ms(String date) {
		try {
			return date.isEmpty() ? 0 : format().parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A new URL-safe token (the app puts it in the query unencoded). */
	static String token() {
		return new BigInteger(128, RANDOM).toString(16);
	}

	static String digits(int n) {
		StringBuilder b = new StringBuilder();
		for (int k = 0; k < n; k++)
			b.append(RANDOM.nextInt(10));
		return b.toString();
	}
}
