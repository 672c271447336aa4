package stubserver;

import static stubserver.Store.i;
import static stubserver.Store.obj;
import static stubserver.Store.s;

import stubserver.StandInServer.Fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** course/*: categories, the open course list, course details, following, rating and members. */
class CourseApi {

	private static final long DAY = 24 * 3600 * 1000L;
	/** For orders 2-5 (本日/本周/本月/本年最热): the span whose new followers count. */
	private static final long[] SPAN = { 0, 0, DAY, 7 * DAY, 30 * DAY, 365 * DAY };
	/** CourseRecommend.type of a banner that opens a course; any other type opens linkUrl. */
	static final int RECOMMEND_COURSE = 1;

	static void routes(StandInServer s, final Store db) {
		s.on("course/category/xzb/list", r -> db.table("categories"));
		s.on("course/open/list/c(\\d+)", r -> {
			Set<Integer> cats = categories(db, r.group(1));
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : db.table("courses"))
				if ((cats == null || cats.contains(i(c, "categoryId"))) && matches(c, r.str("search")))
					found.add(c);
			int order = (int) r.num("order", 0);
			final long since = order > 1 && order < SPAN.length ? System.currentTimeMillis() - SPAN[order] : -1;
			Collections.sort(found, order == 1
					// 全部课程: newest first
					? (a, b) -> i(b, "id") - i(a, "id")
					// 热度 / 本日…本年最热: most followers (in the span) first
					: Comparator.comparingInt((Map<String, Object> c) -> -followers(db, c, since))
							.thenComparingInt(c -> -followers(db, c, -1)).thenComparingInt(c -> i(c, "id")));
			return Store.pageData(views(db, found, r.user), (int) r.num("p", 1));
		});
		s.on("course/recommend", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> rec : db.table("recommends")) {
				Map<String, Object> c = db.first("courses", "id", i(rec, "courseId"));
				if (i(rec, "type") == RECOMMEND_COURSE && c == null)
					continue;
				String img = s(rec, "imgUrl").isEmpty() ? s(c, "bookCover") : s(rec, "imgUrl");
				out.add(obj("type", i(rec, "type"), "imgUrl", db.abs(img), "courseId", i(rec, "courseId"),
						"linkUrl", db.abs(s(rec, "linkUrl")), "desc", s(rec, "desc").isEmpty() ? s(c, "title") : s(rec, "desc")));
			}
			return out;
		});
		s.on("course/list/infos", r -> view(db, course(db, r.id("cid")), r.user));
		s.on("course/list/add", r -> {
			int cid = i(course(db, r.id("cid")), "id");
			if (db.first("selections", "uid", r.uid(), "cid", cid) == null)
				db.table("selections").add(obj("uid", r.uid(), "cid", cid, "time", Store.now(), "progress", 0));
			return 1;
		});
		s.on("course/list/delete", r -> {
			int cid = i(course(db, r.id("cid")), "id");
			db.table("selections").removeAll(db.where("selections", "uid", r.uid(), "cid", cid));
			return 1;
		});
		s.on("course/comment", r -> {
			int cid = i(course(db, r.id("course")), "id");
			int star = r.id("star");
			if (star < 1 || star > 5)
				throw new Fail("请评1到5星");
			Map<String, Object> mine = db.first("ratings", "uid", r.uid(), "cid", cid);
			if (mine == null)
				db.table("ratings").add(mine = obj("uid", r.uid(), "cid", cid));
			mine.put("star", star);
			mine.put("time", Store.now());
			return obj("commentStar", stars(db, cid), "supportCount", db.count("ratings", "cid", cid));
		});
		s.on("course/ranking/list", r -> {
			int cid = i(course(db, r.id("cid")), "id");
			List<Map<String, Object>> members = db.where("selections", "cid", cid);
			Collections.sort(members, Comparator.comparingInt((Map<String, Object> m) -> -i(m, "progress"))
					.thenComparing(m -> s(m, "time")));
			List<Map<String, Object>> ranks = new ArrayList<Map<String, Object>>();
			int mine = 0;
			for (Map<String, Object> m : members) {
				Map<String, Object> rank = db.brief(db.user(i(m, "uid")));
				rank.put("ranking", ranks.size() + 1);
				rank.put("progress", i(m, "progress"));
				ranks.add(rank);
				if (i(m, "uid") == r.uid())
					mine = ranks.size();
			}
			return obj("recordCount", ranks.size(), "myRanking", mine, "rankings", Store.page(ranks, (int) r.num("p", 1)));
		});
		s.on("course/myselected/list", r -> {
			List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : selected(db, r.uid()))
				if (matches(c, r.str("search")))
					mine.add(c);
			return views(db, mine, r.user);
		});
		s.on("course/other/list", r -> {
			if (db.user(r.id("fid")) == null)
				throw new Fail("该用户不存在");
			return Store.pageData(views(db, selected(db, r.id("fid")), r.user), (int) r.num("p", 1));
		});
	}

	static Map<String, Object> course(Store db, int id) {
		Map<String, Object> c = db.first("courses", "id", id);
		if (c == null)
			throw new Fail("该课程不存在");
		return c;
	}

	/** The courses a user follows, latest followed first. */
	static List<Map<String, Object>> selected(Store db, int uid) {
		List<Map<String, Object>> sel = db.where("selections", "uid", uid);
		Collections.sort(sel, (a, b) -> s(b, "time").compareTo(s(a, "time")));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> x : sel)
			out.add(db.first("courses", "id", i(x, "cid")));
		return out;
	}

	/** The category and every category under it; null for 0 (all). */
	private static Set<Integer> categories(Store db, int want) {
		if (want == 0)
			return null;
		Set<Integer> out = new HashSet<Integer>();
		collect(db.table("categories"), want, false, out);
		return out;
	}

	@SuppressWarnings("unchecked")
	private static void collect(List<Map<String, Object>> level, int want, boolean under, Set<Integer> out) {
		if (level == null)
			return;
		for (Map<String, Object> c : level) {
			boolean in = under || i(c, "id") == want;
			if (in)
				out.add(i(c, "id"));
			collect((List<Map<String, Object>>) c.get("list"), want, in, out);
		}
	}

	private static String categoryName(Store db, int id) {
		List<Map<String, Object>> level = db.table("categories");
		List<Map<String, Object>> next = new ArrayList<Map<String, Object>>();
		while (!level.isEmpty()) {
			for (Map<String, Object> c : level) {
				if (i(c, "id") == id)
					return s(c, "title");
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> sub = (List<Map<String, Object>>) c.get("list");
				if (sub != null)
					next.addAll(sub);
			}
			level = next;
			next = new ArrayList<Map<String, Object>>();
		}
		return "";
	}

	private static boolean matches(Map<String, Object> c, String search) {
		String k = search.toLowerCase();
		return k.isEmpty() || s(c, "title").toLowerCase().contains(k) || s(c, "description").toLowerCase().contains(k);
	}

	/** Followers of a course, only those since a time when since >= 0. */
	private static int followers(Store db, Map<String, Object> c, long since) {
		int n = 0;
		for (Map<String, Object> x : db.where("selections", "cid", i(c, "id")))
			if (since < 0 || Store.ms(s(x, "time")) >= since)
				n++;
		return n;
	}

	/** The average rating, rounded; 0 when nobody rated. */
	private static int stars(Store db, int cid) {
		List<Map<String, Object>> rs = db.where("ratings", "cid", cid);
		int sum = 0;
		for (Map<String, Object> x : rs)
			sum += i(x, "star");
		return rs.isEmpty() ? 0 : Math.round((float) sum / rs.size());
	}

	private static List<Map<String, Object>> views(Store db, List<Map<String, Object>> cs, Map<String, Object> me) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : cs)
			out.add(view(db, c, me));
		return out;
	}

	/** A course as the app's CourseModel, for this user. */
	static Map<String, Object> view(Store db, Map<String, Object> c, Map<String, Object> me) {
		int id = i(c, "id");
		int uid = i(me, "id");
		List<Map<String, Object>> teachers = new ArrayList<Map<String, Object>>();
		StringBuilder names = new StringBuilder();
		boolean teaching = false;
		Object ids = c.get("teachers");
		for (Object t : ids instanceof List ? (List<?>) ids : Collections.emptyList()) {
			Map<String, Object> u = db.user(((Number) t).intValue());
			teachers.add(db.brief(u));
			names.append(names.length() == 0 ? "" : "、").append(s(u, "name"));
			teaching |= i(u, "id") == uid;
		}
		Map<String, Object> sel = db.first("selections", "uid", uid, "cid", id);
		Map<String, Object> o = obj("id", id, "title", s(c, "title"), "bookCover", db.abs(s(c, "bookCover")),
				"description", s(c, "description"), "teacherName", names.toString(), "teacherDesc", s(c, "teacherDesc"),
				"teachers", teachers, "categoryId", i(c, "categoryId"), "categoryName", categoryName(db, i(c, "categoryId")));
		for (String k : new String[] { "unitCount", "wareCount", "homeworkCount", "examCount", "openType" })
			o.put(k, i(c, k));
		o.put("studentCount", db.count("selections", "cid", id));
		o.put("commentStar", stars(db, id));
		o.put("topicCount", db.count("topics", "courseId", id));
		o.put("selected", sel == null ? 0 : 1);
		// 1 teacher, 2 student (follows it), 0 neither
		o.put("courseRole", teaching ? 1 : sel == null ? 0 : 2);
		o.put("canCommentStar", db.first("ratings", "uid", uid, "cid", id) == null ? 1 : 0);
		o.put("hazNew", sel != null && Store.ms(s(c, "updated")) > Store.ms(s(sel, "time")) ? 1 : 0);
		return o;
	}
}
