package stubserver;

import static stubserver.Store.i;
import static stubserver.Store.obj;
import static stubserver.Store.s;

import stubserver.StandInServer.Fail;
import stubserver.StandInServer.Req;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * sns/*: discussion topics of a course (a circle is a course's discussion too), their replies,
 * reports, and the topics a user started with the latest replies to them. Topics and replies share
 * one id space, as the app deletes and reports either by one id. A topic's "st" is 2 for a course
 * topic and 1 for a circle topic; the app posts both the same way, so a posted topic is a course
 * topic.
 */
class TopicApi {
	/** Reasons of the report form (its radio tags). */
	private static final int REASONS = 4;

	static void routes(StandInServer s, final Store db) {
		s.on("sns/topics/course/(\\d+)", r -> {
			List<Map<String, Object>> ts = newest(db.where("topics", "courseId", i(CourseApi.course(db, r.group(1)), "id")));
			return obj("count", ts.size(), "topics", views(db, Store.page(ts, (int) r.num("p", 1))));
		});
		s.on("sns/topic/(\\d+)", r -> {
			Map<String, Object> t = topic(db, r.group(1));
			List<Map<String, Object>> rs = newest(db.where("replies", "topicId", i(t, "id")));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> re : Store.page(rs, (int) r.num("p", 1)))
				out.add(reply(db, re));
			return obj("topic", view(db, t), "replies", out, "recordCount", rs.size());
		});
		s.on("sns/act/topic/launch", r -> {
			int cid = r.id("course");
			if (cid > 0 && !member(db, CourseApi.course(db, cid), r.uid()))
				throw new Fail("关注课程后才能发起讨论");
			String image = r.files.get("file");
			if (r.str("content").isEmpty() && image == null)
				throw new Fail("内容不能为空");
			List<Object> at = new ArrayList<Object>();
			for (String a : r.str("atusers").split(","))
				if (a.trim().matches("\\d+") && db.user(Integer.parseInt(a.trim())) != null)
					at.add(Integer.parseInt(a.trim()));
			int id = nextId(db);
			db.table("topics").add(obj("id", id, "uid", r.uid(), "courseId", cid, "st", 2, "content", r.str("content"),
					"atusers", at, "image", image == null ? "" : image, "time", Store.now()));
			return id;
		});
		s.on("sns/act/topic/(\\d+)/reply", r -> addReply(db, r, topic(db, r.group(1)), 0));
		s.on("sns/act/topic/(\\d+)/(\\d+)/reply", r -> {
			Map<String, Object> t = topic(db, r.group(1));
			Map<String, Object> to = db.first("replies", "id", r.group(2), "topicId", i(t, "id"));
			if (to == null)
				throw new Fail("该评论不存在");
			return addReply(db, r, t, i(to, "id"));
		});
		s.on("sns/act/topic/(\\d+)/delete", r -> {
			Map<String, Object> t = db.first("topics", "id", r.group(1));
			Map<String, Object> re = db.first("replies", "id", r.group(1));
			Map<String, Object> row = t != null ? t : re;
			if (row == null)
				throw new Fail("该讨论不存在");
			if (i(row, "uid") != r.uid())
				throw new Fail("只能删除自己发表的内容");
			if (t != null) {
				db.table("topics").remove(t);
				db.table("replies").removeAll(db.where("replies", "topicId", i(t, "id")));
			} else
				db.table("replies").remove(re);
			return 1;
		});
		s.on("sns/act/topic/(\\d+)/feedback", r -> {
			int target = r.group(1);
			if (db.first("topics", "id", target) == null && db.first("replies", "id", target) == null)
				throw new Fail("该讨论不存在");
			int type = r.id("type");
			if (type < 1 || type > REASONS)
				throw new Fail("请选择举报原因");
			if (db.first("reports", "uid", r.uid(), "target", target) != null)
				throw new Fail("您已举报过该内容");
			db.table("reports").add(obj("id", db.nextId("reports"), "uid", r.uid(), "target", target, "type", type,
					"content", r.str("content"), "time", Store.now()));
			return 1;
		});
		s.on("sns/topic/(\\d+)/launchs", r -> {
			if (db.user(r.group(1)) == null)
				throw new Fail("该用户不存在");
			return Store.pageData(views(db, launched(db, r.group(1), r.id("st"))), (int) r.num("p", 1));
		});
		s.on("sns/topic/(\\d+)/launchs/last/replies", r -> {
			if (r.group(1) != r.uid())
				throw new Fail("只能查看自己的消息");
			List<Map<String, Object>[]> found = new ArrayList<Map<String, Object>[]>();
			for (Map<String, Object> t : launched(db, r.uid(), r.id("st")))
				for (Map<String, Object> re : newest(db.where("replies", "topicId", i(t, "id"))))
					if (i(re, "uid") != r.uid()) {
						@SuppressWarnings("unchecked")
						Map<String, Object>[] pair = new Map[] { t, re };
						found.add(pair);
						break;
					}
			Collections.sort(found, (a, b) -> s(b[1], "time").compareTo(s(a[1], "time")));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object>[] pair : found)
				out.add(obj("topic", view(db, pair[0]), "reply", reply(db, pair[1])));
			return Store.pageData(out, (int) r.num("p", 1));
		});
	}

	private static Object addReply(Store db, Req r, Map<String, Object> t, int to) {
		if (r.str("content").isEmpty())
			throw new Fail("内容不能为空");
		int id = nextId(db);
		db.table("replies").add(obj("id", id, "topicId", i(t, "id"), "uid", r.uid(), "replyTo", to,
				"content", r.str("content"), "time", Store.now()));
		return id;
	}

	private static Map<String, Object> topic(Store db, int id) {
		Map<String, Object> t = db.first("topics", "id", id);
		if (t == null)
			throw new Fail("该讨论不存在");
		return t;
	}

	/** The course's followers and teachers may start a topic in it. */
	private static boolean member(Store db, Map<String, Object> c, int uid) {
		Object ts = c.get("teachers");
		if (ts instanceof List)
			for (Object t : (List<?>) ts)
				if (((Number) t).intValue() == uid)
					return true;
		return db.first("selections", "uid", uid, "cid", i(c, "id")) != null;
	}

	/** The topics a user started of one kind (st 1 circle, 2 course; a topic without st is a course topic). */
	private static List<Map<String, Object>> launched(Store db, int uid, int st) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : db.where("topics", "uid", uid))
			if ((t.containsKey("st") ? i(t, "st") : 2) == st)
				out.add(t);
		return newest(out);
	}

	private static int nextId(Store db) {
		return Math.max(db.nextId("topics"), db.nextId("replies"));
	}

	private static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
		Collections.sort(rows, (a, b) -> s(b, "time").compareTo(s(a, "time")));
		return rows;
	}

	private static List<Map<String, Object>> views(Store db, List<Map<String, Object>> ts) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : ts)
			out.add(view(db, t));
		return out;
	}

	/** A topic as the app's Topic. */
	private static Map<String, Object> view(Store db, Map<String, Object> t) {
		List<Map<String, Object>> at = new ArrayList<Map<String, Object>>();
		Object ids = t.get("atusers");
		for (Object a : ids instanceof List ? (List<?>) ids : Collections.emptyList())
			at.add(db.brief(db.user(((Number) a).intValue())));
		Map<String, Object> c = db.first("courses", "id", i(t, "courseId"));
		return obj("id", i(t, "id"), "sender", db.brief(db.user(i(t, "uid"))), "date", s(t, "time"),
				"content", s(t, "content"), "atUsers", at, "resourceUrl", db.abs(s(t, "image")),
				"replyCount", db.count("replies", "topicId", i(t, "id")), "courseId", i(t, "courseId"),
				"courseName", s(c, "title"));
	}

	/** A reply as the app's Reply; a reply to a comment names whom it answers. */
	private static Map<String, Object> reply(Store db, Map<String, Object> re) {
		Map<String, Object> to = db.first("replies", "id", i(re, "replyTo"));
		String content = (to == null ? "" : "回复" + s(db.user(i(to, "uid")), "name") + "：") + s(re, "content");
		return obj("id", i(re, "id"), "sender", db.brief(db.user(i(re, "uid"))), "content", content, "date", s(re, "time"));
	}
}
