package stubserver;

import static stubserver.Store.i;
import static stubserver.Store.m;
import static stubserver.Store.obj;
import static stubserver.Store.s;

import stubserver.StandInServer.Fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** user/privacy, feedback, rating, password and upgrade; wwk/*: the square's albums. */
class SettingsApi {

	static void routes(StandInServer s, final Store db) {
		s.on("user/privacy/setting", r -> {
			Map<String, Object> p = m(r.user, "privacy");
			r.user.put("privacy", p);
			// 0 nobody, 1 everybody, 2 friends
			p.put("canDisplayProfile", level(r.num("dp", -1)));
			p.put("canDisplayTimeLine", level(r.num("dt", -1)));
			p.put("displayMenu", (int) r.num("dm", 0));
			return obj("id", r.uid(), "canDisplayTimeLine", i(p, "canDisplayTimeLine"),
					"canDisplayProfile", i(p, "canDisplayProfile"), "canBeInvite", i(p, "canBeInvite"),
					"displayMenu", i(p, "displayMenu"));
		});
		s.on("user/feedback", r -> {
			if (r.str("content").isEmpty())
				throw new Fail("请输入你的意见");
			db.table("feedbacks").add(obj("uid", r.uid(), "content", r.str("content"), "time", Store.now()));
			return 1;
		});
		s.on("user/app/evaluate", r -> {
			int star = (int) r.num("star", 0);
			if (star < 1 || star > 5)
				throw new Fail("评分应为1到5星");
			db.table("appRatings").removeAll(db.where("appRatings", "uid", r.uid()));
			db.table("appRatings").add(obj("uid", r.uid(), "star", star, "time", Store.now()));
			return 1;
		});
		s.on("user/password/update", r -> {
			if (!s(r.user, "password").equalsIgnoreCase(r.str("password")))
				throw new Fail("原密码错误");
			// md5 of an empty new password
			if (r.str("newpassword").isEmpty() || r.str("newpassword").equals(Store.md5("")))
				throw new Fail("请输入新密码");
			r.user.put("password", r.str("newpassword"));
			return null;
		});
		s.on("upgrade/(\\d+)/detection", r -> {
			int latest = i(db.config(), "latestVersion");
			Map<String, Object> v = db.first("versions", "versionCode", latest);
			boolean newer = latest > r.group(1) && v != null;
			return obj("client", 1, "versionCode", newer ? latest : r.group(1), "hasUpgrade", newer,
					"description", newer ? s(v, "description") : "", "url", newer ? db.abs(s(v, "url")) : "");
		});
		s.on("wwk/list", r -> {
			Map<String, Object> a = album(db, r.id("category"));
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Object id : (List<?>) a.get("infos")) {
				Map<String, Object> n = db.first("infos", "id", id);
				items.add(obj("id", i(n, "id"), "title", s(n, "title"), "bookCover", db.abs(s(n, "bookCover")),
						"intro", s(n, "intro"), "url", db.abs("page/info" + i(n, "id") + ".html")));
			}
			return obj("category", category(db, a), "list", Store.page(items, (int) r.num("p", 1)));
		});
		s.on("wwk/related/courses/c0", r -> {
			Map<String, Object> a = album(db, r.id("wwkc"));
			List<Map<String, Object>> cs = new ArrayList<Map<String, Object>>();
			for (Object id : (List<?>) a.get("courses"))
				cs.add(CourseApi.view(db, CourseApi.course(db, ((Number) id).intValue()), r.user));
			return obj("category", category(db, a), "list", Store.pageData(cs, (int) r.num("p", 1)));
		});
	}

	private static int level(long v) {
		if (v < 0 || v > 2)
			throw new Fail("隐私设置无效");
		return (int) v;
	}

	private static Map<String, Object> album(Store db, int id) {
		Map<String, Object> a = db.first("albums", "id", id);
		if (a == null)
			throw new Fail("该专辑不存在");
		return a;
	}

	private static Map<String, Object> category(Store db, Map<String, Object> a) {
		return obj("id", i(a, "id"), "title", s(a, "title"), "bookCover", db.abs(s(a, "bookCover")), "intro",
				s(a, "intro"));
	}
}
