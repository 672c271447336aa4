package stubserver;

import static stubserver.Store.i;
import static stubserver.Store.m;
import static stubserver.Store.obj;
import static stubserver.Store.s;

import stubserver.StandInServer.Fail;

import java.util.Map;
import java.util.TreeMap;

/** user/*, push/regist and trace/*: accounts, login, the landing page and profiles. */
class AccountApi {

	/** How long a reset code stays valid. */
	private static final long CODE_MS = 30 * 60 * 1000L;

	static void routes(StandInServer s, final Store db) {
		s.on("user/login", r -> {
			Map<String, Object> u = db.userByLoginName(r.str("loginname"));
			if (u == null || !s(u, "password").equalsIgnoreCase(r.str("password")))
				throw new Fail("用户名或密码错误");
			if (s(u, "token").isEmpty())
				u.put("token", Store.token());
			return login(db, u);
		});
		s.on("trace/(.+)", r -> {
			Map<String, Object> p = new TreeMap<String, Object>(r.params);
			p.remove("t");
			db.table("traces").add(obj("uid", r.uid(), "what", r.match.group(1), "params", p, "time", Store.now()));
			return 1;
		});
		s.on("user/langding/page/image", r -> {
			int w = (int) Math.max(1, Math.min(r.num("w", 480), 2048));
			int h = (int) Math.max(1, Math.min(r.num("h", 800), 2048));
			String image = s(db.config(), "landingImage").replaceAll("\\.png$", "");
			return obj("langdingPage", db.abs(image + "_" + w + "x" + h + ".png"),
					"user", r.user == null ? null : db.brief(r.user));
		});
		s.on("user/config/get", r -> obj("landingPageUrl", db.abs(s(db.config(), "landingImage"))));
		s.on("user/lx/reg", r -> {
			String name = r.str("username");
			if (name.isEmpty())
				throw new Fail("请输入用户名");
			if (r.str("password").isEmpty())
				throw new Fail("请输入密码");
			if (db.userByLoginName(name) != null)
				throw new Fail("该用户名已被注册");
			int id = db.nextId("users");
			// the app sends the password in plain text here but md5 at login, so md5 is stored
			db.table("users").add(obj("id", id, "loginname", name, "phone", name.matches("\\d+") ? name : "",
					"password", Store.md5(r.params.get("password")), "email", r.str("email"), "name", name,
					"pinYin", name.toUpperCase(), "url", "img/user" + id + ".png", "gender", 0, "type", "S",
					"time", Store.now()));
			return null;
		});
		s.on("user/activation/sendcode", r -> {
			Map<String, Object> u = db.userByLoginName(r.str("phone"));
			if (u == null || s(u, "phone").isEmpty())
				throw new Fail("该手机号未注册");
			String code = Store.digits(6);
			db.table("codes").add(obj("uid", i(u, "id"), "code", code, "type", r.id("type"), "time", Store.now()));
			System.out.println("stand-in server: code " + code + " sent to " + s(u, "phone"));
			return null;
		});
		s.on("user/password/reset", r -> {
			Map<String, Object> u = db.userByLoginName(r.str("loginname"));
			if (u == null)
				throw new Fail("该用户不存在");
			Map<String, Object> code = db.first("codes", "uid", i(u, "id"), "code", r.str("code"));
			if (code == null || System.currentTimeMillis() - Store.ms(s(code, "time")) > CODE_MS)
				throw new Fail("验证码错误或已过期");
			if (r.str("password").isEmpty())
				throw new Fail("请输入新密码");
			db.table("codes").removeAll(db.where("codes", "uid", i(u, "id")));
			u.put("password", r.str("password"));
			u.put("token", Store.token());
			return login(db, u);
		});
		s.on("push/regist", r -> {
			r.user.put("pushUid", r.str("baidu_uid"));
			r.user.put("pushCid", r.str("baidu_cid"));
			return 1;
		});
		s.on("user/my/home", r -> home(db, r.user, r.user));
		s.on("user/friend/home", r -> {
			Map<String, Object> u = db.user(r.id("fid"));
			if (u == null)
				throw new Fail("该用户不存在");
			return home(db, u, r.user);
		});
	}

	/** The user as login applies it to UserInfoDataHolder setters (ints as numbers, the rest as strings). */
	private static Map<String, Object> login(Store db, Map<String, Object> u) {
		Map<String, Object> o = db.brief(u);
		o.put("token", s(u, "token"));
		o.put("phone", s(u, "phone"));
		o.put("birthdate", s(u, "birthdate"));
		o.put("intro", s(u, "intro"));
		o.put("privacy", privacy(u));
		o.put("userArea", area(u, true));
		return o;
	}

	private static Map<String, Object> privacy(Map<String, Object> u) {
		Map<String, Object> p = m(u, "privacy");
		// canDisplayProfile / canDisplayTimeLine: 0 nobody, 1 everybody, 2 friends; unset = 1
		return obj("id", i(u, "id"), "canDisplayTimeLine", p.containsKey("canDisplayTimeLine") ? i(p, "canDisplayTimeLine") : 1,
				"canDisplayProfile", p.containsKey("canDisplayProfile") ? i(p, "canDisplayProfile") : 1,
				"canBeInvite", canBeInvite(u) ? 1 : 0, "displayMenu", i(p, "displayMenu"));
	}

	/** canBeInvite: 1 (or unset) takes friend requests, 0 does not; the app's getter inverts it. */
	static boolean canBeInvite(Map<String, Object> u) {
		Map<String, Object> p = m(u, "privacy");
		return !p.containsKey("canBeInvite") || i(p, "canBeInvite") == 1;
	}

	private static Map<String, Object> area(Map<String, Object> u, boolean shown) {
		Map<String, Object> a = shown ? m(u, "userArea") : null;
		return obj("provinceId", i(a, "provinceId"), "provinceName", s(a, "provinceName"), "cityId", i(a, "cityId"),
				"cityName", s(a, "cityName"), "cityCode", s(a, "cityCode"));
	}

	static boolean friends(Store db, int a, int b) {
		return db.first("friendships", "from", a, "to", b, "agreed", true) != null
				|| db.first("friendships", "from", b, "to", a, "agreed", true) != null;
	}

	static int friendCount(Store db, int uid) {
		return db.count("friendships", "from", uid, "agreed", true) + db.count("friendships", "to", uid, "agreed", true);
	}

	/** The HomePage of u as me sees it: the profile details only as u's privacy allows. */
	private static Map<String, Object> home(Store db, Map<String, Object> u, Map<String, Object> me) {
		int id = i(u, "id");
		boolean own = id == i(me, "id");
		boolean friend = !own && friends(db, id, i(me, "id"));
		Map<String, Object> privacy = privacy(u);
		int dp = i(privacy, "canDisplayProfile");
		boolean shown = own || dp == 1 || dp == 2 && friend;
		Map<String, Object> o = db.brief(u);
		o.put("heats", db.count("topics", "uid", id) + db.count("replies", "uid", id));
		o.put("phone", shown ? s(u, "phone") : "");
		o.put("birthdate", shown ? s(u, "birthdate") : "");
		o.put("schoolName", s(u, "schoolName"));
		o.put("className", s(u, "className"));
		o.put("bigUrl", db.abs(s(u, "url").replaceAll("\\.png$", "_480x480.png")));
		o.put("background", db.abs(s(u, "background")));
		o.put("topicCount", db.count("topics", "uid", id));
		o.put("courseCount", db.count("selections", "uid", id));
		o.put("friendCount", friendCount(db, id));
		o.put("privateMsgCount", own ? db.count("chats", "to", id, "read", false) : 0);
		o.put("userArea", area(u, shown));
		o.put("isFriend", friend ? 1 : 0);
		o.put("privacy", privacy);
		return o;
	}
}
