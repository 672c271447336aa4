package stubserver;

import static stubserver.Store.i;
import static stubserver.Store.obj;
import static stubserver.Store.s;

import stubserver.StandInServer.Fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** friend/relation, friend requests and lists, private letters (msg/chat) and the profile update. */
class PersonalApi {

	static void routes(StandInServer s, final Store db) {
		s.on("friend/other/list", r -> Store.pageData(friendsOf(db, other(db, r.id("fid"))), (int) r.num("p", 1)));
		s.on("friend/recommend/list", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : db.table("users"))
				if (i(u, "id") != r.uid() && pending(db, i(u, "id"), r.uid()) == null
						&& pending(db, r.uid(), i(u, "id")) == null && !AccountApi.friends(db, i(u, "id"), r.uid()))
					out.add(db.brief(u));
			return out;
		});
		s.on("friend/relation/add", r -> {
			for (String f : r.str("fid").split(",")) {
				Map<String, Object> u = other(db, f.trim().matches("\\d+") ? Integer.parseInt(f.trim()) : 0);
				if (i(u, "id") == r.uid())
					throw new Fail("不能添加自己为好友");
				if (AccountApi.friends(db, i(u, "id"), r.uid()))
					throw new Fail("你们已经是好友了");
				if (!AccountApi.canBeInvite(u))
					throw new Fail("对方不接受好友请求");
				if (pending(db, r.uid(), i(u, "id")) == null)
					db.table("friendships").add(obj("from", r.uid(), "to", i(u, "id"), "agreed", false, "time", Store.now()));
			}
			// a success without a message: the app shows any message as an error
			return obj();
		});
		s.on("friend/relation/(\\d+)/(agree|refuse|delete)", r -> {
			int other = r.group(1);
			String what = r.match.group(2);
			if (what.equals("delete")) {
				if (!AccountApi.friends(db, other, r.uid()))
					throw new Fail("你们还不是好友");
				db.table("friendships").removeAll(db.where("friendships", "from", other, "to", r.uid()));
				db.table("friendships").removeAll(db.where("friendships", "from", r.uid(), "to", other));
				return null;
			}
			Map<String, Object> f = pending(db, other, r.uid());
			if (f == null)
				throw new Fail("该好友请求不存在");
			if (what.equals("refuse"))
				db.table("friendships").remove(f);
			else {
				f.put("agreed", true);
				f.put("time", Store.now());
			}
			return null;
		});
		s.on("friend/request/list", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : newestFirst(db.where("friendships", "to", r.uid(), "agreed", false)))
				out.add(db.brief(db.user(i(f, "from"))));
			return obj("count", out.size(), "objects", Store.page(out, (int) r.num("p", 1)));
		});
		s.on("msg/chat/with(\\d+)/page", r -> {
			int other = r.group(1);
			List<Map<String, Object>> chats = newestFirst(between(db, r.uid(), other));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : Store.page(chats, (int) r.num("p", 1))) {
				if (i(c, "to") == r.uid())
					c.put("read", true);
				Map<String, Object> course = db.first("courses", "id", i(c, "courseId"));
				out.add(obj("id", i(c, "id"), "senderId", i(c, "from"), "content", s(c, "content"),
						"picUrl", db.abs(s(c, "picUrl")), "createtime", s(c, "time"), "course", course == null ? null
								: obj("courseId", i(course, "id"), "courseBookCover", db.abs(s(course, "bookCover")))));
			}
			return obj("friend", db.brief(other(db, other)), "me", db.brief(r.user), "chats", out);
		});
		s.on("msg/chat/with(\\d+)/(sendtext|send)", r -> {
			int other = i(other(db, r.group(1)), "id");
			String pic = r.files.get("file");
			if (r.str("content").isEmpty() && pic == null)
				throw new Fail("请输入内容");
			db.table("chats").add(obj("id", db.nextId("chats"), "from", r.uid(), "to", other, "content",
					r.str("content"), "picUrl", pic, "read", false, "time", Store.now()));
			return null;
		});
		s.on("msg/chat/with(\\d+)/chat(\\d+)/delete", r -> {
			Map<String, Object> c = null;
			for (Map<String, Object> row : between(db, r.uid(), r.group(1)))
				if (i(row, "id") == r.group(2))
					c = row;
			if (c == null)
				throw new Fail("该私信不存在");
			db.table("chats").remove(c);
			return 1;
		});
		s.on("msg/chat/with(\\d+)/group/delete", r -> {
			List<Map<String, Object>> chats = between(db, r.uid(), r.group(1));
			db.table("chats").removeAll(chats);
			return chats.size();
		});
		s.on("msg/chat/group", r -> {
			// the latest letter of each conversation, the newest conversation first
			Map<Integer, Map<String, Object>> latest = new LinkedHashMap<Integer, Map<String, Object>>();
			for (Map<String, Object> c : newestFirst(db.table("chats")))
				if (i(c, "from") == r.uid() || i(c, "to") == r.uid()) {
					int other = i(c, "from") == r.uid() ? i(c, "to") : i(c, "from");
					if (!latest.containsKey(other))
						latest.put(other, c);
				}
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map.Entry<Integer, Map<String, Object>> e : latest.entrySet())
				out.add(obj("user", db.brief(db.user(e.getKey())), "content", s(e.getValue(), "content"),
						"createtime", s(e.getValue(), "time"),
						"hasNew", db.count("chats", "from", e.getKey(), "to", r.uid(), "read", false) > 0 ? 1 : 0));
			return obj("count", out.size(), "objects", Store.page(out, (int) r.num("p", 1)));
		});
		// with an avatar the app posts to profile/upload, without one to user/profile/update
		s.on("(user/profile/update|profile/upload)", r -> {
			Map<String, Object> area = city(r.str("city"));
			if (area == null)
				throw new Fail("请选择城市");
			if (!r.str("birthday").matches("\\d{4}-\\d{2}-\\d{2}"))
				throw new Fail("请选择生日");
			r.user.put("gender", r.num("gender", 1) == 2 ? 2 : 1);
			r.user.put("birthdate", r.str("birthday"));
			r.user.put("userArea", new LinkedHashMap<String, Object>(area));
			if (r.files.containsKey("file"))
				r.user.put("url", r.files.get("file"));
			return null;
		});
	}

	/** The user area of a city code, from the cities that the app offers (its res/raw/china_city), or null. */
	private static Map<String, Object> city(String code) {
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:src/main/res/raw/china_city");
				PreparedStatement q = c.prepareStatement("SELECT p._id, p.name, c.rowid, c.name FROM citys c"
						+ " JOIN provinces p ON p._id = c.province_id WHERE c.city_num = ?")) {
			q.setString(1, code);
			ResultSet a = q.executeQuery();
			return a.next() ? obj("cityCode", code, "provinceId", a.getInt(1), "provinceName", a.getString(2),
					"cityId", a.getInt(3), "cityName", a.getString(4)) : null;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, Object> other(Store db, int id) {
		Map<String, Object> u = db.user(id);
		if (u == null)
			throw new Fail("该用户不存在");
		return u;
	}

	/** The confirmed friends of u, as friend/list gives them. */
	private static List<Map<String, Object>> friendsOf(Store db, Map<String, Object> u) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : db.table("users"))
			if (AccountApi.friends(db, i(f, "id"), i(u, "id"))) {
				Map<String, Object> b = db.brief(f);
				b.put("pinYin", s(f, "pinYin").toUpperCase());
				out.add(b);
			}
		return out;
	}

	/** The unanswered request from one user to another, or null. */
	private static Map<String, Object> pending(Store db, int from, int to) {
		return db.first("friendships", "from", from, "to", to, "agreed", false);
	}

	private static List<Map<String, Object>> between(Store db, int a, int b) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(db.where("chats", "from", a, "to", b));
		out.addAll(db.where("chats", "from", b, "to", a));
		return out;
	}

	/** Rows by time, newest first (by id among equal times). */
	private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(rows);
		Collections.sort(out, (a, b) -> {
			int c = s(b, "time").compareTo(s(a, "time"));
			return c != 0 ? c : i(b, "id") - i(a, "id");
		});
		return out;
	}
}
