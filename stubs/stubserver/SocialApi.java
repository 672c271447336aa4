package stubserver;

import static stubserver.Store.i;
import static stubserver.Store.obj;
import static stubserver.Store.s;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** friend/*, circle/*, msg/* and wwk/*: friends, circles, news and the new-items counts. */
class SocialApi {

	static void routes(StandInServer s, final Store db) {
		s.on("friend/list", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : db.table("users"))
				if (AccountApi.friends(db, i(u, "id"), r.uid())) {
					Map<String, Object> f = db.brief(u);
					// the app sorts and searches by pinYin (copied to sort_key): upper case
					f.put("pinYin", s(u, "pinYin").toUpperCase());
					out.add(f);
				}
			return out;
		});
		s.on("circle/course/list", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : CourseApi.selected(db, r.uid()))
				out.add(obj("courseId", i(c, "id"), "title", s(c, "title"), "icon", db.abs(s(c, "bookCover"))));
			return out;
		});
		s.on("wwk/infsormations", r -> {
			List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>(db.table("infos"));
			Collections.sort(infos, (a, b) -> s(b, "time").compareTo(s(a, "time")));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : Store.page(infos, (int) r.num("p", 1)))
				out.add(obj("id", i(n, "id"), "title", s(n, "title"), "bookCover", db.abs(s(n, "bookCover")),
						"intro", s(n, "intro"), "url", db.abs("page/info" + i(n, "id") + ".html")));
			return out;
		});
		s.on("msg/hasnew", r -> {
			int me = r.uid();
			Set<Integer> courses = new HashSet<Integer>();
			for (Map<String, Object> sel : db.where("selections", "uid", me))
				courses.add(i(sel, "cid"));
			int topic = 0, topic4me = 0, course = 0, friend = 0;
			for (Map<String, Object> t : db.table("topics"))
				if (courses.contains(i(t, "courseId")) && i(t, "uid") != me && newer(t, r.num("topic", 0)))
					topic++;
			for (Map<String, Object> re : db.table("replies")) {
				Map<String, Object> t = db.first("topics", "id", i(re, "topicId"));
				if (i(t, "uid") == me && i(re, "uid") != me && newer(re, r.num("topic4me", 0)))
					topic4me++;
			}
			// a course I follow that changed after I followed it and after I last looked
			for (Map<String, Object> sel : db.where("selections", "uid", me))
				if (newer(db.first("courses", "id", i(sel, "cid")), Math.max(r.num("course", 0), Store.ms(s(sel, "time")))))
					course++;
			for (Map<String, Object> f : db.where("friendships", "to", me, "agreed", false))
				if (newer(f, r.num("friend", 0)))
					friend++;
			int release = i(db.config(), "latestVersion") > r.num("version", 0) ? 1 : 0;
			// notices and schedules have no data on this server
			return obj("notice", 0, "topic", topic, "topic4me", topic4me, "chat", db.count("chats", "to", me, "read", false),
					"friendRequest", friend, "course", course, "schedule", 0, "release", release);
		});
	}

	/** Whether a row's time (or a course's "updated") is after since (ms). */
	private static boolean newer(Map<String, Object> row, long since) {
		String t = row != null && row.containsKey("updated") ? s(row, "updated") : s(row, "time");
		return Store.ms(t) > since;
	}
}
