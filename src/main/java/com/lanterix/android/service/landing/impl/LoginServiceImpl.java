/*
 * Implements the account calls by building request URLs, mostly under the "user" path, and
 * fetching them through the inherited helpers. Login and password reset share getUserInfo, which
 * checks the response envelope, returns null on success or a message on failure, and copies the
 * data map onto the caller's UserInfoDataHolder. For that copy, toObject walks the map,
 * createObject builds nested objects from matching getter return types, and setProperty calls
 * matching setters, narrowing numbers for int parameters. The landing page call also copies
 * returned user fields into the app-wide holder.
 */
package com.lanterix.android.service.landing.impl;

import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;
import com.lanterix.android.app.BaseService;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.app.globaldata.UserInfoDataHolder;
import com.lanterix.android.app.model.BaseData;
import com.lanterix.android.app.model.ErrorInfo;
import com.lanterix.android.app.model.User;
import com.lanterix.android.service.landing.LoginService;
import com.lanterix.android.service.landing.model.LangdingPage;
import com.lanterix.android.service.landing.model.UserConfig;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Set;

public class LoginServiceImpl extends BaseService implements LoginService {

	/**
	 * Single shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static LoginService instance = null;

	/**
	 * Path segment that getFullUrl puts in front of every relative URI.
	 */
	private final String REST_USER = "user";

	@Override
	public String login(String userName, String pw,UserInfoDataHolder uid) {
		// A null or blank user name fails before any request is made; trimming makes
		// whitespace-only input count as empty.
		if (userName == null || userName.trim().length() == 0) {

			return "请输入手机号码";
		} else {
			// The trimmed name goes through toURL and the password through toMD5 before both are
			// placed in the query string.
			String url = getFullUrl("login?loginname=" + toURL(userName.trim())
					+ "&password=" + toMD5(pw));
			// A null result means the holder was filled, and only then are the login logged and
			// traceLogin called.
			String re = getUserInfo(url, uid);
			if(re==null){
				Log.i("接口", "用户登录："+uid.getId()+","+uid.getName()+","+uid.getPhone());
				traceLogin();
			}
			return re;
		}
	}
	
	/**
	 * Returns null after filling uid, or else a message naming the first stage that failed: an
	 * empty body, an unparsable body, missing data, data that is not a map, or a mapping error.
	 */
	private String getUserInfo(String url,UserInfoDataHolder uid){
		String json = getJson(url);
		if (json == null || json.trim().length() == 0) {
			return "网络异常";

		} else {
			BaseData data = null;
			// A parse error is logged and leaves data null, which is then reported as an interface
			// error.
			try {
				data = g.fromJson(json, BaseData.class);
			} catch (Exception e) {
				Log.e("接口", e.toString());
			}
			if (data == null) {
				return "接口异常";
			} else {
				Object object = data.getData();
				// With no data, the server's trimmed error message is preferred when it is present
				// and non-blank; otherwise a generic data error is returned.
				if (object == null) {
					ErrorInfo eir=data.getError();
					if(eir!=null){
						String emessage=eir.getMessage();
						if(emessage!=null&&emessage.trim().length()!=0)
							return emessage.trim();
					}
					return "数据异常";
				} else {
					// Only a JSON object, which arrives as a LinkedTreeMap, can be copied onto the
					// holder; a list or a scalar is rejected.
					if (!(object instanceof LinkedTreeMap)) {

						return "结构异常";
					} else {
						try {
							LinkedTreeMap<String, Object> ltm = (LinkedTreeMap<String, Object>) object;
							// Properties are written onto uid in place, so the caller's holder
							// object is the one that gets filled.
							toObject(uid, ltm);
						} catch (Exception e) {

							return "解析异常";
						}

					}
				}
			}
		}
		return null;
	}

	/**
	 * Copies each map entry onto obj through its setter and returns obj, or null when either
	 * argument is null. Errors on one key are swallowed so the remaining keys still apply.
	 */
	private Object toObject(Object obj, LinkedTreeMap<String, Object> ltm)
			throws Exception {
		if (obj == null || ltm == null) {
			return null;
		}
		Set<String> keys = ltm.keySet();
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			try {
				String key = it.next();
				Object value = ltm.get(key);
				// A nested map becomes a new object built from the matching getter's return type
				// and is filled recursively. For example, key "user" with {"name":...}
				// instantiates the return type of getUser, sets its name, then passes it to
				// setUser. If no object can be built, null is passed to the setter.
				if (value instanceof LinkedTreeMap) {
					Object sobj = createObject(obj, key);
					value = toObject(sobj, (LinkedTreeMap<String, Object>) value);
				}
				setProperty(obj, key, value);
			} catch (Exception e) {
			}
		}
		return obj;
	}

	@Override
	public String getLandingPage(int w,int h) {
		String url = getFullUrl("langding/page/image?w="+w+"&h="+h);
		LangdingPage lp=getObject(url, LangdingPage.class, 0L);
		// A missing response and a blank path both give null, so callers only need a null check.
		String path=lp==null?null:lp.getLangdingPage();
		if(path!=null&&path.trim().length()==0)
			path=null;
		// Name, url, gender and type from the response overwrite the app-wide holder; no other
		// holder field is touched here.
		if(lp!=null){
			User user=lp.getUser();
			if(user!=null){
				UserInfoDataHolder ud=StuApp.getUserDataHolder();
				ud.setName(user.getName());
				ud.setUrl(user.getUrl());
				ud.setGender(user.getGender());
				ud.setType(user.getType());
			}
		}
		Log.i("接口", "获取LandingPage:"+path);
		return path;
	}

	/**
	 * Not declared in LoginService, so it is reachable only through a LoginServiceImpl reference.
	 * It reads the URL from the config endpoint and applies the same blank-to-null rule.
	 */
	public String getLandingPageUrl() {
		String url = getFullUrl("config/get");
		UserConfig um=getObject(url, UserConfig.class, 0L);
		String path=um==null?null:um.getLandingPageUrl();
		if(path!=null&&path.trim().length()==0)
			path=null;
		Log.i("接口", "获取LandingPage:"+path);
		return path;
	}
	
	@Override
	public String sendCode(String loginname){
		// The phone number goes into the query as given, together with a fixed type value and an
		// empty ip parameter.
		String url=getFullUrl("activation/sendcode?phone="+loginname+"&type=2&ip=");
		String re=getErrorInfo(url);
		Log.i("接口", "发送重置密码验证码："+re);
		return re;
	}
	
	@Override
	public String resetPassword(String loginname,String newPassword,String code){
		// Password reset returns the user record just as login does, so getUserInfo fills the
		// holder that getUser() supplies.
		String url=getFullUrl("password/reset?loginname="+loginname+"&password="+toMD5(newPassword)+"&code="+code);
		UserInfoDataHolder uid=getUser();
		String re=getUserInfo(url, uid);
		if(re==null){
			Log.i("接口", "重置密码："+uid.getId()+","+uid.getName()+","+uid.getPhone());
		}
		return re;
	}
	
	public static LoginService getInstance() {
		if (instance == null) {
			instance = new LoginServiceImpl();
		}
		return instance;
	}

	/**
	 * Example: "login?loginname=a" is passed on as toFullUrl("user/login?loginname=a").
	 */
	private String getFullUrl(String uri) {
		return toFullUrl(REST_USER + "/" + uri);
	}

	/**
	 * Finds a public no-argument getX or isX method for str and returns a new instance of its
	 * return type; "user" matches getUser or isUser. It returns null when nothing matches or when
	 * no match can be instantiated, such as an interface or a type without a public no-arg
	 * constructor. An empty key throws on charAt, and toObject's per-key catch absorbs that.
	 */
	private Object createObject(Object obj, String str) {
		Method[] aryMethod;
		Class<?> type;
		type = obj.getClass();
		aryMethod = type.getMethods();
		Method afterMethod;
		String getMethodName = "get"
				+ Character.toUpperCase(str.charAt(0))
				+ str.substring(1, str.length());
		String isMethodName = "is"
				+ Character.toUpperCase(str.charAt(0))
				+ str.substring(1, str.length());
		for (int i = 0; i < aryMethod.length; i++) {
			afterMethod = aryMethod[i];
			if (afterMethod.getName().equals(getMethodName)
					|| afterMethod.getName().equals(isMethodName)) {
				Class<?>[] parms = afterMethod.getParameterTypes();
				if (parms == null || parms.length <= 0) {
					Class<?> re = afterMethod.getReturnType();
					if (re == null) {
						continue;
					}
					try {
						obj = re.newInstance();
						return obj;
					} catch (Exception e) {
					}
				}
			}
		}
		return null;
	}

	/**
	 * Invokes every public one-argument method named setX with obv, so each overload is tried, and
	 * those whose parameter type does not accept obv fail silently.
	 */
	private static void setProperty(Object obj, String propertyName,
			Object obv) {
		Method[] aryMethod;
		Class<?> type;
		type = obj.getClass();
		aryMethod = type.getMethods();
		Method afterMethod;
		String setMethodName = "set"
				+ Character.toUpperCase(propertyName.charAt(0))
				+ propertyName.substring(1, propertyName.length());
		for (int i = 0; i < aryMethod.length; i++) {
			afterMethod = aryMethod[i];
			if (afterMethod.getName().equals(setMethodName)) {
				Class<?>[] parms = afterMethod.getParameterTypes();
				if (parms == null || parms.length != 1) {
					continue;
				}
				try {
					Class<?> need = parms[0];
					// JSON numbers arrive as Double, and reflection will not pass a Double to an
					// int parameter, so the value is narrowed first: 12.0 becomes 12 and 3.7
					// truncates to 3.
					if (need == Integer.class || need == int.class) {
						if (obv instanceof Double) {
							Double dtemp = (Double) obv;
							obv = dtemp.intValue();
						}
						if (obv instanceof Long) {
							Long ltemp = (Long) obv;
							obv = ltemp.intValue();
						}
					}
					afterMethod.invoke(obj, obv);

				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public int pushRegist(String userId, String channelId) {
		// This URL is built with toFullUrl directly, so it does not sit under the user path.
		String url=toFullUrl("push/regist?baidu_uid="+userId+"&baidu_cid="+channelId);
		int re=getResult(url);
		Log.i("接口", "注册PUSH："+re);
		return re;
	}

	@Override
	public String reg(String username, String pwd, String email) {
		// Only the username is trimmed, and a null username throws before any request; pwd and
		// email go through toURL without toMD5.
		String url=getFullUrl("lx/reg?username="+toURL(username.trim())+"&password="+toURL(pwd)+"&email="+toURL(email));
		String re=getErrorInfo(url);
		Log.i("接口", "注册："+re);
		return re;
	}

}
