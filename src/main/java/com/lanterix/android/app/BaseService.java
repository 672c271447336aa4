/*
 * Wraps a REST API with synchronous GET and POST calls, a shared Gson parser and a local database
 * cache keyed by numeric ids. Most readers follow one path: getJson fetches the raw text, and a
 * null or blank reply falls back to the cached JSON for the given cacheId. A non-blank reply is
 * parsed as a BaseData envelope with a success flag, timestamp, data and error. The data part of a
 * successful envelope is converted into the caller's class, and the raw reply is written back to
 * the cache through DBCacheDao. Instances capture the user holder when constructed, and toFullUrl
 * reads its id and token on every call. Static helpers cover URL encoding, MD5 hex digests, age
 * checks, decimal joining of integers and unit lists.
 */
package com.lanterix.android.app;

import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.EncodingSyncHttpClient;
import com.loopj.android.http.MultiRequestParams;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.lanterix.android.app.globaldata.NotifyTimestampDataHolder;
import com.lanterix.android.app.globaldata.UserInfoDataHolder;
import com.lanterix.android.app.model.BaseData;
import com.lanterix.android.app.model.BasePageData;
import com.lanterix.android.app.model.ErrorInfo;
import com.lanterix.android.app.model.IntData;
import com.lanterix.android.app.model.Message;
import com.lanterix.android.app.model.MessageData;
import com.lanterix.android.app.model.Status;
import com.lanterix.android.service.course.course.model.Unit;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class BaseService extends CacheType {
	/**
	 * Base address for every URL builder below, assigned once in the static block.
	 */
	private static final String REST_SVR;
	private final String REST_TRACE = "trace";
	/**
	 * Sent as the client parameter by toFullUrl and returned by getClient.
	 */
	private static final int CLIENT = 1;
	/**
	 * Filled by the instance initializer, so it is set in every instance before any constructor
	 * body runs.
	 */
	private final UserInfoDataHolder user;
	public final NotifyTimestampDataHolder nofity;
	/**
	 * One parser serves all reads, and also the re-serialising step in toObject.
	 */
	public final static Gson g = new Gson();
	/**
	 * 当前版本号
	 */
	public final static int VERSION = StuApp.getWktVersion();
	static {
		String v = StuApp.getWktVersionName();
		if (v.contains("beta")) {
		}
		// A system property of this name overrides the server at run time; without it, the
		// built-in default is used.
		REST_SVR = System.getProperty("lanterix.rest.server", "http://api.edu.example/v3");
	}
	{
		user = StuApp.getUserDataHolder();
		nofity = StuApp.getNotifyTimestampDataHolder();
	}

	public final static <T> List<T> getList(String url, Class<T> clazz,
			long cacheId) {
		return getList(url, clazz, cacheId, null);
	}

	/**
	 * A cached reply is a full envelope, so it goes through getDataFromResponse before conversion.
	 * A failed, unparsable or non-list reply yields null rather than an empty list. A success
	 * whose data is an empty array yields an empty list, and that reply is cached.
	 */
	public final static <T> List<T> getList(String url, Class<T> clazz,
			long cacheId, Timestamp tstime) {
		List<T> list = null;
		String json = getJson(url);
		if (json == null || json.trim().length() == 0) {
			// A cacheId of 0 turns the cache off for both reading and writing.
			if (cacheId != 0) {
				DBCache cache = DBCacheDao.getDBCache(cacheId);
				if (cache != null) {
					json = cache.getJson();
					if (json != null && json.trim().length() != 0)
						list = toList(getDataFromResponse(json), clazz);
				}
			}
		} else {
			BaseData bd = null;
			try {
				// On a parse error bd stays null, so the method returns null and leaves the cache
				// untouched.
				bd = g.fromJson(json, BaseData.class);
			} catch (Exception e) {
				Log.e("接口", e.toString());
			}
			if (bd != null) {
				if (bd.isSuccess()) {
					// tstime works as an out-parameter: the caller's object is overwritten with
					// the server timestamp. It changes only on a successful live reply, not on a
					// cache hit.
					if (tstime != null)
						tstime.setTime(bd.getTimestamp());
					list = toList(bd.getData(), clazz);
					// The cache is written only when conversion produced a list. If data is an
					// object rather than an array, toList returns null and the older cached copy
					// is kept.
					if (list != null && cacheId != 0)
						DBCacheDao.updateCache(cacheId, json);
				}
			}
		}
		return list;
	}

	public final static <T> T getObject(String url, Class<T> clazz, long cacheId) {
		return getObject(url, clazz, cacheId, null);
	}

	public final static <T> T getObject(String url, Class<T> clazz,
			long cacheId, Timestamp tstime) {
		return getObject(url, clazz, cacheId, tstime, false);
	}

	public final static <T> T getObject(String url, Class<T> clazz,
			long cacheId, boolean forceNew) {
		return getObject(url, clazz, cacheId, null, forceNew);
	}

	/**
	 * Works like getList but converts data to a single object. On a failed envelope, forceNew
	 * turns the null result into a fresh instance.
	 */
	public final static <T> T getObject(String url, Class<T> clazz,
			long cacheId, Timestamp tstime, boolean forceNew) {
		T t = null;
		String json = getJson(url);
		if (json == null || json.trim().length() == 0) {
			if (cacheId != 0) {
				DBCache cache = DBCacheDao.getDBCache(cacheId);
				if (cache != null) {
					json = cache.getJson();
					if (json != null && json.trim().length() != 0)
						t = toObject(getDataFromResponse(json), clazz);
				}
			}
		} else {
			BaseData bd = null;
			try {
				bd = g.fromJson(json, BaseData.class);
			} catch (Exception e) {
				Log.e("接口", e.toString());
			}
			if (bd != null) {
				if (!bd.isSuccess()) {
					if (forceNew)
						try {
							// This needs a public no-argument constructor. If creation throws, the
							// exception is ignored and null is returned. An empty or unparsable
							// reply never reaches this branch.
							t = clazz.newInstance();
						} catch (Exception e) {
						}
				} else {
					if (tstime != null)
						tstime.setTime(bd.getTimestamp());
					t = toObject(bd.getData(), clazz);
					if (t != null && cacheId != 0)
						DBCacheDao.updateCache(cacheId, json);
				}
			}
		}
		return t;
	}

	/**
	 * Parses the whole reply as clazz, not only its data field. It caches any reply that parses to
	 * non-null, whether or not the envelope reports success.
	 */
	public final static <T> T getBaseObject(String url, Class<T> clazz,
			long cacheId) {
		T t = null;
		String json = getJson(url);
		if (json == null || json.trim().length() == 0) {
			if (cacheId != 0) {
				DBCache cache = DBCacheDao.getDBCache(cacheId);
				if (cache != null) {
					json = cache.getJson();
					if (json != null && json.trim().length() != 0)
						t = g.fromJson(json, clazz);
				}
			}
		} else {
			try {
				t = g.fromJson(json, clazz);
			} catch (Exception e) {
				Log.e("接口", e.toString());
			}
			if (t != null && cacheId != 0)
				DBCacheDao.updateCache(cacheId, json);
		}
		return t;
	}

	/**
	 * toPageData reads data.pageData from a BasePageData envelope, but the full reply is what gets
	 * cached.
	 */
	public final static <T> List<T> getPageData(String url, Class<T> clazz,
			long cacheId) {
		List<T> list = null;
		String json = getJson(url);
		if (json == null || json.trim().length() == 0) {
			if (cacheId != 0) {
				DBCache cache = DBCacheDao.getDBCache(cacheId);
				if (cache != null) {
					json = cache.getJson();
					if (json != null && json.trim().length() != 0)
						list = toPageData(json, clazz);
				}
			}
		} else {
			list = toPageData(json, clazz);
			if (list != null && cacheId != 0)
				DBCacheDao.updateCache(cacheId, json);
		}
		return list;
	}

	/**
	 * Reads the cache as a fallback when the reply is empty, but never writes to it, unlike
	 * getBaseObject.
	 */
	public final static <T> T getBaseData(String url, Class<T> clazz,
			long cacheId) {
		T t = null;
		String json = getJson(url);
		if (json == null || json.trim().length() == 0) {
			if (cacheId != 0) {
				DBCache cache = DBCacheDao.getDBCache(cacheId);
				if (cache != null) {
					json = cache.getJson();
					if (json != null && json.trim().length() != 0)
						t = g.fromJson(json, clazz);
				}
			}
		} else {
			try {
				t = g.fromJson(json, clazz);
			} catch (Exception e) {
				Log.e("接口", e.toString());
			}
		}
		return t;
	}

	public final static int getResult(String url) {
		// -1 is returned for no reply, a failed envelope or non-numeric data. Gson decodes untyped
		// JSON numbers as Double, so that branch is the usual one, and a value such as 3.7
		// truncates to 3.
		int re = -1;
		Object o = getData(url);
		if (o != null) {
			if (o instanceof Integer)
				re = (Integer) o;
			else if (o instanceof Double)
				re = ((Double) o).intValue();
		}
		return re;
	}

	/**
	 * Returns null when the envelope reports success. Otherwise it returns one of three fixed
	 * messages (network, data, unknown error) or the server's error text.
	 */
	public final static String getErrorInfo(String url) {
		String json = getJson(url);
		String msg = null;
		if (json == null || json.trim().length() == 0) {
			msg = "网络异常";
		} else {
			BaseData bd = null;
			try {
				bd = g.fromJson(json, BaseData.class);
			} catch (Exception e) {
				Log.e("接口", e.toString());
			}
			if (bd == null) {
				msg = "数据异常";
			} else if (!bd.isSuccess()) {
				ErrorInfo error = bd.getError();
				if (error == null) {
					msg = "未知错误";
				} else {
					msg = error.getMessage();
					if (msg == null)
						msg = "未知错误";
				}
			}
		}
		return msg;
	}

	/**
	 * Null covers both an empty reply and a failed envelope, so callers cannot tell the two apart.
	 */
	private static Object getData(String url) {
		Object o = null;
		String json = getJson(url);
		if (json == null || json.trim().length() == 0) {
		} else {
			o = getDataFromResponse(json);
		}
		return o;
	}

	public static long getTimeFromResponse(String json) {
		// Returns 0 when the text is empty or does not parse.
		long l = 0;
		if (json == null || json.trim().length() == 0) {
		} else {
			BaseData bd = null;
			try {
				bd = g.fromJson(json, BaseData.class);
			} catch (Exception e) {
				Log.e("接口", e.toString());
			}
			if (bd == null) {
			} else {
				l = bd.getTimestamp();
			}
		}
		return l;
	}

	public static BaseData getBaseData(String url) {
		BaseData bd = null;
		String json = getJson(url);
		if (json == null || json.trim().length() == 0) {
		} else {
			bd = toBaseData(json);
		}
		return bd;
	}

	public static BaseData toBaseData(String json) {
		BaseData bd = null;
		if (json == null || json.trim().length() == 0) {
		} else {
			try {
				bd = g.fromJson(json, BaseData.class);
			} catch (Exception e) {
				Log.e("接口", e.toString());
			}
		}
		return bd;
	}

	/**
	 * Returns data only for a successful envelope, and null for empty text, parse errors or
	 * failure.
	 */
	private static Object getDataFromResponse(String json) {
		Object o = null;
		if (json == null || json.trim().length() == 0) {
		} else {
			BaseData bd = null;
			try {
				bd = g.fromJson(json, BaseData.class);
			} catch (Exception e) {
				Log.e("接口", e.toString());
			}
			if (bd == null) {
			} else {
				if (!bd.isSuccess()) {
				} else
					o = bd.getData();
			}
		}
		return o;
	}

	/**
	 * Passes cacheId 0, so this never touches the cache. A generic fallback Status is used when
	 * the reply has neither message data nor error info.
	 */
	public Status getMessageOrErrorMessage(String url) {
		Status s = null;
		MessageData bd = BaseService.getBaseObject(url, MessageData.class, 0);
		if (bd == null) {
			s = new Status(false, "接口异常，请稍后再试");
		} else {
			if (bd.isSuccess()) {
				Message data = bd.getData();
				if (data != null)
					s = new Status(true, data.getMessage());
			} else {
				ErrorInfo error = bd.getError();
				if (error != null)
					s = new Status(false, error.getMessage());
			}
			if (s == null)
				s = new Status(false, "接口异常，请稍后再试");
		}
		return s;
	}

	/**
	 * Success depends only on the envelope flag, and the data value is ignored. On failure without
	 * error info, the generic message is used.
	 */
	public Status getIntOrErrorMessage(String url) {
		Status s = null;
		IntData bd = BaseService.getBaseObject(url, IntData.class, 0);
		if (bd == null) {
			s = new Status(false, "接口异常，请稍后再试");
		} else {
			if (bd.isSuccess()) {
				s = new Status(true, "成功");
			} else {
				ErrorInfo error = bd.getError();
				if (error != null)
					s = new Status(false, error.getMessage());
			}
			if (s == null)
				s = new Status(false, "接口异常，请稍后再试");
		}
		return s;
	}

	/**
	 * data arrives as Gson's generic maps and lists. Serialising it back to JSON and parsing it as
	 * clazz gives a typed object, e.g. a map {id=1} becomes an instance whose id field is 1.
	 */
	private static <T> T toObject(Object o, Class<T> clazz) {
		T t = null;
		if (o != null) {
			try {
				t = g.fromJson(g.toJson(o), clazz);
			} catch (Exception e) {
				Log.e("接口", e.toString());
			}
		}
		return t;
	}

	/**
	 * Returns null when data is not a List. Null elements and elements that fail conversion are
	 * dropped, so [a, null, b] yields two items.
	 */
	public static <T> List<T> toList(Object data, Class<T> clazz) {
		List<T> list = null;
		if (data != null && data instanceof List<?>) {
			List<Object> sfs = (List<Object>) data;
			list = new ArrayList<T>();
			for (Object o : sfs) {
				if (o != null) {
					T t = toObject(o, clazz);
					if (t != null) {
						list.add(t);
					}
				}
			}
		}
		return list;
	}

	/**
	 * A new client is created on each call. The onRequestFailed override turns transport failures
	 * into null, which callers treat like an empty reply and answer from the cache.
	 */
	public static String getJson(String url) {
		SyncHttpClient client = new SyncHttpClient() {
			@Override
			public String onRequestFailed(Throwable error, String content) {
				return null;
			}
		};
		// The URL is logged with its token and password values masked, but the reply body is
		// logged in full.
		Log.i("接口", "访问:" + hideToken(url));
		String re = client.get(url);
		Log.i("接口", "返回:" + re);
		return re;
	}

	/**
	 * Returns raw text. Any non-blank reply is cached, even a failed envelope, and the cache is
	 * used only when the reply is blank.
	 */
	public static String getJson(String url, long cacheId) {
		String s = null;
		String json = getJson(url);
		if (json == null || json.trim().length() == 0) {
			if (cacheId != 0) {
				DBCache cache = DBCacheDao.getDBCache(cacheId);
				if (cache != null) {
					s = cache.getJson();
				}
			}
		} else {
			if (cacheId != 0)
				DBCacheDao.updateCache(cacheId, json);
			s = json;
		}
		return s;
	}

	public static void updateCache(long cacheId, String json) {
		if (cacheId != 0 && json != null && json.trim().length() != 0)
			DBCacheDao.updateCache(cacheId, json);
	}

	/**
	 * Same outcome rules as getMessageOrErrorMessage, applied to a POST reply parsed directly as
	 * MessageData.
	 */
	public Status getStatus4Post(String url, RequestParams rp) {
		Status s = null;
		String json = post(url, rp);
		if (json == null || json.trim().length() == 0) {
			s = new Status(false, "接口异常，请稍后再试");
		} else {
			MessageData md = null;
			try {
				md = g.fromJson(json, MessageData.class);
			} catch (Exception e) {
				Log.e("接口", e.toString());
			}
			if (md == null) {
			} else if (md.isSuccess()) {
				Message data = md.getData();
				if (data != null)
					s = new Status(true, data.getMessage());
			} else {
				ErrorInfo error = md.getError();
				if (error != null)
					s = new Status(false, error.getMessage());
			}
			if (s == null)
				s = new Status(false, "接口异常，请稍后再试");
		}
		return s;
	}

	public Status getInt4Post(String url, RequestParams rp) {
		Status s = null;
		String json = post(url, rp);
		if (json == null || json.trim().length() == 0) {
			s = new Status(false, "接口异常，请稍后再试");
		} else {
			IntData md = null;
			try {
				md = g.fromJson(json, IntData.class);
			} catch (Exception e) {
				Log.e("接口", e.toString());
			}
			if (md == null) {
			} else if (md.isSuccess()) {
				s = new Status(true, "成功");
			} else {
				ErrorInfo error = md.getError();
				if (error != null)
					s = new Status(false, error.getMessage());
			}
			if (s == null)
				s = new Status(false, "接口异常，请稍后再试");
		}
		return s;
	}

	/**
	 * Same numeric rules as getResult: -1 on empty reply, failure or non-numeric data, and Double
	 * values are truncated.
	 */
	public int getResult4Post(String url, RequestParams rp) {
		int re = -1;
		String json = post(url, rp);
		if (json == null || json.trim().length() == 0) {
		} else {
			Object o = getDataFromResponse(json);
			if (o != null) {
				if (o instanceof Integer)
					re = (Integer) o;
				else if (o instanceof Double)
					re = ((Double) o).intValue();
			}

		}
		return re;
	}

	public final static String getErrorInfo4Post(String url, RequestParams rp) {
		String json = post(url, rp);
		String msg = null;
		if (json == null || json.trim().length() == 0) {
			msg = "网络异常";
		} else {
			BaseData bd = null;
			try {
				bd = g.fromJson(json, BaseData.class);
			} catch (Exception e) {
				Log.e("接口", e.toString());
			}
			if (bd == null) {
				msg = "数据异常";
			} else if (!bd.isSuccess()) {
				ErrorInfo error = bd.getError();
				if (error == null) {
					msg = "未知错误";
				} else {
					msg = error.getMessage();
					if (msg == null)
						msg = "未知错误";
				}
			}
		}
		return msg;
	}

	public static String post(String url, RequestParams rp) {
		return post(url, rp, false);
	}

	/**
	 * When charset is true, setContentType is called before sending. Parameters are logged in
	 * full.
	 */
	public static String post(String url, RequestParams rp, boolean charset) {
		EncodingSyncHttpClient client = new EncodingSyncHttpClient();
		if (charset)
			client.setContentType();
		Log.i("接口", "POST:" + hideToken(url));
		Log.i("接口", "参数:" + ((rp == null) ? "空" : rp.toString()));
		String re = client.post(url, rp);
		Log.i("接口", "返回:" + re);
		return re;
	}

	/** 日志输出时隐藏地址中的令牌和密码参数 */
	private static String hideToken(String url) {
		// Only values of parameters that follow ? or & are masked, e.g. "a?uid=3&t=abc&x=1"
		// becomes "a?uid=3&t=***&x=1".
		return url == null ? null : url.replaceAll("([?&](t|password|newpassword)=)[^&]*", "$1***");
	}

	/**
	 * Unlike getList, this takes text already in hand and uses neither the network nor the cache.
	 */
	public final static <T> List<T> toList(String json, Class<T> clazz) {
		List<T> list = null;
		Object o = getDataFromResponse(json);
		list = toList(o, clazz);
		return list;
	}

	public final static <T> T toObject(String json, Class<T> clazz) {
		T t = null;
		Object o = getDataFromResponse(json);
		t = toObject(o, clazz);
		return t;
	}

	/**
	 * Returns null on parse error, failure, or a missing data block. A pageData that is not a list
	 * also gives null via toList.
	 */
	public final static <T> List<T> toPageData(String json, Class<T> clazz) {
		List<T> list = null;
		BasePageData bd = null;
		try {
			bd = g.fromJson(json, BasePageData.class);
		} catch (Exception e) {
			Log.e("接口", e.toString());
		}
		if (bd == null) {
		} else if (!bd.isSuccess()) {
		} else {
			BasePageData.Data data = bd.getData();
			if (data == null) {
			} else {
				Object o = data.getPageData();
				list = toList(o, clazz);
			}
		}
		return list;
	}

	public static String toURL(String str) {
		return toURL(str, "UTF-8");
	}

	/**
	 * If encoding throws, for example on an unknown charset name, the input string is returned
	 * unchanged.
	 */
	public static String toURL(String str, String charset) {
		if (str == null)
			return null;
		else {
			String result = str;
			try {
				result = URLEncoder.encode(str, charset);
			} catch (Exception e) {
			}
			return result;
		}
	}

	/**
	 * Emits two lowercase hex digits per byte, high nibble first. Masking with 0xF undoes sign
	 * extension, so byte -81 (0xAF) becomes "af". Null or empty input gives "".
	 */
	private static String toHex(byte[] b) {
		String result = "";
		if (b != null && b.length != 0) {
			try {
				for (int i = 0; i < b.length; i++) {
					result += Character.forDigit((b[i] >> 4) & 0xF, 16);
					result += Character.forDigit(b[i] & 0xF, 16);
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * getBytes uses the platform default charset, so the digest depends on it for non-ASCII text.
	 * A normal result is 32 hex digits.
	 */
	public static String toMD5(String s) {
		if (s == null)
			return null;
		else
			return toHex(toMD5(s.getBytes()));
	}

	private static byte[] toMD5(byte[] src) {
		if (src == null)
			return null;
		else {
			MessageDigest alg;
			try {
				alg = java.security.MessageDigest.getInstance("MD5");
			} catch (Exception e) {
				return src;
			}
			alg.update(src);
			return alg.digest();
		}
	}

	/**
	 * Returns true when data is null or older than period milliseconds. The boundary counts as
	 * fresh: a 5000 ms age with a 5000 ms period returns false.
	 */
	public static boolean isOuttime(Date data, long period) {
		boolean out = true;
		if (data != null) {
			long value = data.getTime();
			long now = System.currentTimeMillis();
			long diff = now - value;
			if (diff <= period) {
				out = false;
			}
		}
		return out;
	}

	/**
	 * 将两个整数按十进制拼接为长整数
	 */
	public static long unionInt(int high, int low) {
		// Example: (12, 34) gives 1234. A negative low such as -3 forms "12-3", which fails to
		// parse and gives 1200.
		return unionInt(high, String.valueOf(low));
	}

	/**
	 * 将整数和字符串按十进制拼接为长整数，无法解析时返回 high * 100
	 */
	public static long unionInt(int high, String low) {
		long l = 0;
		// The digits are joined as text, so (5, "07") gives 507 and keeps the leading zero of low.
		String s = String.valueOf(high) + low;
		try {
			l = Long.parseLong(s);
		} catch (NumberFormatException e) {
			l = high * 100;
		}
		return l;
	}

	/**
	 * 根据已有的章节编号得到章节列表，首项为“全部”
	 * 
	 * @param uids
	 *            已有的章节编号，0 为综合
	 * @param maxUnit
	 *            最大章节编号
	 */
	public static List<Unit> getUnits(Set<Integer> uids, int maxUnit) {
		// Ids appear in ascending order after the first entry, and ids above maxUnit or below 0
		// are skipped. For example, uids {0, 2, 9} with maxUnit 5 give [-1, 0, 2], and a null or
		// empty set gives only the -1 entry.
		List<Unit> us = new ArrayList<Unit>();

		us.add(new Unit(-1, "全部"));
		if (uids != null && uids.size() > 0) {
			if (uids.contains(0)) {
				us.add(new Unit(0, "综合"));
			}
			if (maxUnit >= 1) {
				for (int i = 1; i <= maxUnit; i++) {
					if (uids.contains(i)) {
						us.add(new Unit(i, "第" + i + "章"));
					}
				}
			}
		}

		return us;
	}

	public void traceLogin() {
		// Device, OS and brand are URL-encoded before being placed in the query. The reply is
		// fetched and discarded.
		String device_number = StuApp.getMIEI();
		String os = StuApp.getVersion();
		String brand = StuApp.getBrand();
		String url = getTraceUrl("login?device=" + toURL(device_number) + "&os="
				+ toURL(os) + "&brand=" + toURL(brand) + "&version="
				+ BaseService.VERSION);
		BaseService.getJson(url);
	}

	public String toFullUrl(String url) {
		// Chooses '?' when the path has no query yet and '&' otherwise, e.g. "course/list?p=1"
		// continues with "&uid=...". The value is held as an int, so it is cast back to char when
		// appended.
		int next = ((url.indexOf("?") == -1) ? '?' : '&');
		// The role type comes from StuApp's current holder, while uid and token come from the
		// holder captured at construction.
		return REST_SVR + "/" + url + (char) next + "uid="
				+ user.getId() + "&t=" + user.getToken() + "&client=" + CLIENT
				+ "&type="
				+ StuApp.getUserDataHolder().getRole().getTypeInt();
	}

	public String toRestUrl(String url) {
		return toFullUrl(url);
	}

	/**
	 * Adds no user parameters, unlike toFullUrl.
	 */
	public String getUrl(String url) {
		return REST_SVR + "/" + url;
	}

	public int getClient() {
		return CLIENT;
	}

	public RequestParams getRPWithUserInfo() {
		// Returns a new empty parameter set; no user fields are added here.
		return new RequestParams();
	}

	/**
	 * 获取请求参数对象
	 * 
	 * @param single
	 *            true为RequestParams对象，false为MultiRequestParams对象
	 */
	public RequestParams getRequestParams(boolean single) {
		RequestParams params;
		if (single)
			params = new RequestParams();
		else
			params = new MultiRequestParams();
		return params;
	}

	public int getUserId() {
		return user.getId();
	}

	public UserInfoDataHolder getUser() {
		return user;
	}

	public String getTraceUrl(String url) {
		// Puts the trace segment in front of the path, so the result carries the same user
		// parameters as any toFullUrl call.
		return toFullUrl(REST_TRACE + "/" + url);
	}

}
