package stubserver;

import static stubserver.Store.i;
import static stubserver.Store.obj;
import static stubserver.Store.s;

import stubserver.StandInServer.Fail;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * course/{cid}/homework/*, course/homework/submit and course/{cid}/exam/list: a course's homework
 * with its questions (and right answers: the app grades), the submissions ("homeworkAnswers", one
 * row per submit, the last one counts) and the results built from them; the course materials, whose
 * files are served under /files/material/.
 */
class WorkApi {

	static void routes(StandInServer s, final Store db) {
		s.on("course/(\\d+)/homework/list", r -> {
			int cid = i(CourseApi.course(db, r.group(1)), "id");
			List<Map<String, Object>> hws = db.where("homeworks", "courseId", cid);
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			int done = 0;
			for (Map<String, Object> hw : hws) {
				Map<String, Object> o = brief(db, hw, r.uid());
				done += i(o, "finished");
				out.add(o);
			}
			return obj("homeworks", out, "homeworkCount", hws.size(),
					"homeworkProgress", hws.isEmpty() ? 0 : done * 100 / hws.size(),
					"userType", manager(db, cid, r.uid()) ? 1 : 0);
		});
		s.on("course/(\\d+)/homework/(\\d+)/exercises", r -> exercises(db, homework(db, r), r.uid()));
		s.on("course/(\\d+)/homework/(\\d+)/result", r -> result(db, homework(db, r), r.uid()));
		s.on("course/homework/submit", r -> {
			Map<String, Object> hw = homework(db, r.id("cid"), r.id("hwid"));
			if (overdue(hw))
				throw new Fail("作业已过期");
			List<?> answer = r.str("answer").isEmpty() ? Collections.emptyList()
					: Store.GSON.fromJson(r.str("answer"), List.class);
			db.table("homeworkAnswers").add(obj("uid", r.uid(), "hwid", i(hw, "id"), "correct", r.id("correct"),
					"score", r.id("score"), "answerCount", r.id("answerCount"), "answer", answer, "time", Store.now()));
			return result(db, hw, r.uid());
		});
		s.on("course/(\\d+)/homework/(\\d+)/answer/users", r -> {
			Map<String, Object> hw = homework(db, r);
			if (!manager(db, i(hw, "courseId"), r.uid()))
				throw new Fail("只有课程老师能查看答题学员");
			List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : db.where("homeworkAnswers", "hwid", i(hw, "id"))) {
				Map<String, Object> u = db.brief(db.user(i(a, "uid")));
				if (!users.contains(u))
					users.add(u);
			}
			return Store.page(users, (int) r.num("p", 1));
		});
		s.on("course/(\\d+)/homework/(\\d+)/(\\d+)/answer/info", r -> {
			Map<String, Object> hw = homework(db, r);
			if (!manager(db, i(hw, "courseId"), r.uid()) && r.group(3) != r.uid())
				throw new Fail("只有课程老师能查看学员答题");
			return exercises(db, hw, r.group(3));
		});
		s.on("course/(\\d+)/exam/list", r -> {
			int cid = i(CourseApi.course(db, r.group(1)), "id");
			List<Map<String, Object>> ms = db.where("materials", "courseId", cid);
			// ordno follows the date: the app's "by date" lists ordno descending, newest first
			Collections.sort(ms, (a, b) -> s(a, "time").compareTo(s(b, "time")));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : ms)
				out.add(obj("id", i(m, "id"), "courseId", cid, "unit", i(m, "unit"), "ordno", out.size() + 1,
						"title", s(m, "title"), "format", s(m, "format"), "size", i(m, "size"),
						"version", i(m, "version"), "url", db.abs("material/" + i(m, "id") + "." + s(m, "format"))));
			return obj("examinations", out, "examinationCount", out.size());
		});
	}

	/** The file of material N ("material/N.format"): a small document of the size its row gives. */
	static byte[] file(Store db, String name) {
		String[] p = name.substring("material/".length()).split("\\.", 2);
		Map<String, Object> m = p[0].matches("\\d+") ? db.first("materials", "id", Integer.parseInt(p[0])) : null;
		if (m == null || m.get("removed") != null || p.length < 2 || !p[1].equals(s(m, "format")))
			return null;
		byte[] head = ("%PDF-1.4\n% " + s(m, "title") + "\n").getBytes(StandardCharsets.UTF_8);
		byte[] b = Arrays.copyOf(head, Math.max(i(m, "size"), head.length + 6));
		Arrays.fill(b, head.length, b.length - 6, (byte) ' ');
		System.arraycopy("%%EOF\n".getBytes(StandardCharsets.ISO_8859_1), 0, b, b.length - 6, 6);
		return b;
	}

	private static Map<String, Object> homework(Store db, StandInServer.Req r) {
		return homework(db, r.group(1), r.group(2));
	}

	private static Map<String, Object> homework(Store db, int cid, int hwid) {
		Map<String, Object> hw = db.first("homeworks", "id", hwid, "courseId", cid);
		if (hw == null)
			throw new Fail("该作业不存在");
		return hw;
	}

	/** A teacher of the course manages its homework. */
	private static boolean manager(Store db, int cid, int uid) {
		Object ts = CourseApi.course(db, cid).get("teachers");
		for (Object t : ts instanceof List ? (List<?>) ts : Collections.emptyList())
			if (((Number) t).intValue() == uid)
				return true;
		return false;
	}

	/** The day after the end date has begun (dates are "yyyy-MM-dd"). */
	private static boolean overdue(Map<String, Object> hw) {
		return Store.ms(s(hw, "endTime") + " 23:59:59") < System.currentTimeMillis();
	}

	/** The user's last submission of a homework, or null. */
	private static Map<String, Object> last(Store db, int hwid, int uid) {
		List<Map<String, Object>> as = db.where("homeworkAnswers", "hwid", hwid, "uid", uid);
		return as.isEmpty() ? null : as.get(as.size() - 1);
	}

	/** A homework as the app's Homework, for this user. */
	private static Map<String, Object> brief(Store db, Map<String, Object> hw, int uid) {
		Map<String, Object> o = obj("id", i(hw, "id"), "courseId", i(hw, "courseId"), "unit", i(hw, "unit"),
				"type", i(hw, "type"), "title", s(hw, "title"), "startTime", s(hw, "startTime"),
				"endTime", s(hw, "endTime"), "describe", s(hw, "describe"));
		o.put("finished", last(db, i(hw, "id"), uid) == null ? 0 : 1);
		o.put("overdue", overdue(hw) ? 1 : 0);
		return o;
	}

	/** The homework with this user's last answers, and its questions with the right answers. */
	private static Map<String, Object> exercises(Store db, Map<String, Object> hw, int uid) {
		Map<String, Object> h = brief(db, hw, uid);
		Map<String, Object> a = last(db, i(hw, "id"), uid);
		h.put("answer", a == null ? Collections.emptyList() : a.get("answer"));
		return obj("homework", h, "exercises", hw.get("exercises"));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> row(Object o) {
		return (Map<String, Object>) o;
	}

	/** The user's result: the last submission, the best of the class, the stats and neighbours. */
	private static Map<String, Object> result(Store db, Map<String, Object> hw, int uid) {
		Map<String, Object> mine = last(db, i(hw, "id"), uid);
		if (mine == null)
			throw new Fail("还没有提交这份作业");
		List<?> exs = (List<?>) hw.get("exercises");
		int total = 0;
		for (Object e : exs)
			total += i(row(e), "score");
		int best = 0;
		List<Map<String, Object>> friends = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : db.where("homeworkAnswers", "hwid", i(hw, "id"))) {
			best = Math.max(best, i(a, "score"));
			int other = i(a, "uid");
			Map<String, Object> f = db.brief(db.user(other));
			if (other != uid && !friends.contains(f) && (db.first("friendships", "from", uid, "to", other, "agreed", true) != null
					|| db.first("friendships", "from", other, "to", uid, "agreed", true) != null))
				friends.add(f);
		}
		List<Map<String, Object>> hws = db.where("homeworks", "courseId", i(hw, "courseId"));
		int at = hws.indexOf(hw);
		return obj("nextHomeworkId", at + 1 < hws.size() ? i(hws.get(at + 1), "id") : 0,
				"previousHomeworkId", at > 0 ? i(hws.get(at - 1), "id") : 0, "overdue", overdue(hw) ? 1 : 0,
				"startTime", s(hw, "startTime"), "endTime", s(hw, "endTime"), "realScore", i(mine, "score"),
				"maxScore", best, "score", total, "correctCount", i(mine, "correct"), "exerciseCount", exs.size(),
				"scoringAverage", total == 0 ? 0 : i(mine, "score") * 100 / total,
				"finishedAverage", exs.isEmpty() ? 0 : i(mine, "answerCount") * 100 / exs.size(),
				"submitTime", s(mine, "time"), "friends", friends);
	}
}
