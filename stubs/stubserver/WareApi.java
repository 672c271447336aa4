package stubserver;

import static stubserver.Store.i;
import static stubserver.Store.obj;
import static stubserver.Store.s;

import stubserver.StandInServer.Fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * course/{cid}/courseware*: coursewares (table "wares"), their frames and files, praise, and the
 * exercises of a courseware (table "exers") with the answers submitted ("exerResults").
 * A ware's "pages" name its frames in order ("JPG", "MP3", "MP4"); page n is served as the files
 * ware/{id}/v{version}/pn.* that the app's player and downloader expect, and pack.zip holds the
 * page images and thumbnails that are not downloaded one by one.
 */
public class WareApi {

	private static final Pattern FILE = Pattern.compile("ware/(\\d+)/v(\\d+)/(pack\\.zip|p(\\d+)(_t)?\\.(jpg|mp3|mp4))");

	static void routes(StandInServer s, final Store db) {
		s.on("course/(\\d+)/coursewares", r -> {
			int cid = i(CourseApi.course(db, r.group(1)), "id");
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			int items = 0, done = 0;
			for (Map<String, Object> w : db.where("wares", "courseId", cid)) {
				Map<String, Object> last = last(db, r.uid(), i(w, "id"));
				int n = db.count("praises", "wareId", i(w, "id"));
				out.add(obj("id", i(w, "id"), "courseId", cid, "unit", i(w, "unit"), "title", s(w, "title"),
						"type", i(w, "type"), "bookcover", "", "size", size(db, w), "version", i(w, "version"),
						"scoringAverage", i(last, "rate"), "praise", praised(db, r.uid(), w) ? 1 : 0, "praiseAmount", "" + n));
				if (i(w, "type") != 2) {
					items++;
					done += db.first("traces", "uid", r.uid(), "what", "course/" + cid + "/courseware/" + i(w, "id") + "/open") != null ? 1 : 0;
				}
				if (i(w, "type") != 1) {
					items++;
					done += last != null ? 1 : 0;
				}
			}
			return obj("coursewareCount", out.size(), "coursewareProgress", items == 0 ? 0 : done * 100 / items, "coursewares", out);
		});
		s.on("course/courseware/(\\d+)/frames", r -> frames(db, ware(db, r.group(1))));
		s.on("course/(\\d+)/courseware/(\\d+)/praise", r -> {
			Map<String, Object> w = ware(db, r.group(1), r.group(2));
			if (!praised(db, r.uid(), w))
				db.table("praises").add(obj("uid", r.uid(), "wareId", i(w, "id"), "time", Store.now()));
			return obj("praise", 1, "praiseAmount", "" + db.count("praises", "wareId", i(w, "id")));
		});
		s.on("course/(\\d+)/courseware/(\\d+)/exercise/list", r -> {
			Map<String, Object> w = ware(db, r.group(1), r.group(2));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> e : db.where("exers", "wareId", i(w, "id"))) {
				List<Map<String, Object>> adds = new ArrayList<Map<String, Object>>(), answers = new ArrayList<Map<String, Object>>();
				List<?> options = (List<?>) e.get("options"), right = (List<?>) e.get("right");
				for (int k = 0; options != null && k < options.size(); k++) {
					int id = i(e, "id") * 10 + k + 1;
					adds.add(obj("id", id, "description", options.get(k)));
					answers.add(obj("id", id, "answer", right.contains((long) k) ? "Y" : "N"));
				}
				if (options == null) // true/false: answer[0] is the truth
					answers.add(obj("id", 1, "answer", right.contains(1L) ? "Y" : "N"));
				String img = s(e, "img");
				out.add(obj("id", i(e, "id"), "type", i(e, "type"), "title", s(e, "title"), "score", i(e, "score"),
						"explanation", s(e, "explanation"), "addition", adds, "answer", answers, "resourceUrl",
						img.isEmpty() ? null : obj("url", db.abs(img), "thumbnailUrl", db.abs(img))));
			}
			return obj("version", i(w, "version"), "courseName", s(db.first("courses", "id", i(w, "courseId")), "title"),
					"type", i(w, "type"), "exercises", out);
		});
		s.on("course/(\\d+)/courseware/(\\d+)/exercise/submit", r -> {
			Map<String, Object> w = ware(db, r.group(1), r.group(2));
			int total = 0, count = db.count("exers", "wareId", i(w, "id"));
			for (Map<String, Object> e : db.where("exers", "wareId", i(w, "id")))
				total += i(e, "score");
			int correct = r.id("correct"), score = r.id("score");
			if (count == 0 || correct < 0 || correct > count || score < 0 || score > total)
				throw new Fail("答题数据有误");
			db.table("exerResults").add(obj("uid", r.uid(), "wareId", i(w, "id"), "correct", correct, "score", score,
					"rate", score * 100 / Math.max(total, 1), "time", Store.now()));
			return result(db, r.uid(), w);
		});
		s.on("course/(\\d+)/courseware/(\\d+)/exercise/result", r -> {
			Map<String, Object> w = ware(db, r.group(1), r.group(2));
			if (last(db, r.uid(), i(w, "id")) == null)
				throw new Fail("还没有答题记录");
			return result(db, r.uid(), w);
		});
		s.on("course/(\\d+)/courseware/(\\d+)/exercise/delete", r -> {
			Map<String, Object> w = ware(db, r.group(1), r.group(2));
			db.table("exerResults").removeAll(db.where("exerResults", "uid", r.uid(), "wareId", i(w, "id")));
			return 1;
		});
	}

	/** A teacher publishes a new version of a ware: its files change and apps offer 更新. */
	public static void publish(StandInServer s, int wareId) {
		synchronized (s.store) {
			Map<String, Object> w = s.store.first("wares", "id", wareId);
			w.put("version", i(w, "version") + 1);
		}
	}

	private static Map<String, Object> ware(Store db, int id) {
		Map<String, Object> w = db.first("wares", "id", id);
		if (w == null)
			throw new Fail("该课件不存在");
		return w;
	}

	private static Map<String, Object> ware(Store db, int cid, int wid) {
		Map<String, Object> w = ware(db, wid);
		if (i(w, "courseId") != cid)
			throw new Fail("该课件不存在");
		return w;
	}

	private static boolean praised(Store db, int uid, Map<String, Object> w) {
		return db.first("praises", "uid", uid, "wareId", i(w, "id")) != null;
	}

	/** The user's latest answer to a ware's exercise, or null. */
	private static Map<String, Object> last(Store db, int uid, int wareId) {
		List<Map<String, Object>> rs = db.where("exerResults", "uid", uid, "wareId", wareId);
		return rs.isEmpty() ? null : rs.get(rs.size() - 1);
	}

	private static Map<String, Object> result(Store db, int uid, Map<String, Object> w) {
		int wid = i(w, "id");
		Map<String, Object> last = last(db, uid, wid);
		int max = 0;
		for (Map<String, Object> x : db.where("exerResults", "uid", uid, "wareId", wid))
			max = Math.max(max, i(x, "rate"));
		// the previous and next ware of the course that has an exercise
		int prev = 0, next = 0;
		boolean past = false;
		for (Map<String, Object> o : db.where("wares", "courseId", i(w, "courseId"))) {
			if (i(o, "id") == wid)
				past = true;
			else if (i(o, "type") != 1 && !past)
				prev = i(o, "id");
			else if (i(o, "type") != 1 && next == 0)
				next = i(o, "id");
		}
		List<Map<String, Object>> friends = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : db.table("friendships")) {
			int other = i(f, "from") == uid ? i(f, "to") : i(f, "to") == uid ? i(f, "from") : 0;
			if (other != 0 && Boolean.TRUE.equals(f.get("agreed")) && last(db, other, wid) != null)
				friends.add(db.brief(db.user(other)));
		}
		return obj("nextCoursewareId", next, "previousCoursewareId", prev, "maxScoringAverage", max,
				"correctCount", i(last, "correct"), "exerciseCount", db.count("exers", "wareId", wid),
				"scoringAverage", i(last, "rate"), "type", i(w, "type"), "version", i(w, "version"), "friends", friends);
	}

	/** The frames of a ware as the app's FrameInfo list: the ZIP first, then one per page. */
	private static List<Map<String, Object>> frames(Store db, Map<String, Object> w) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		List<?> pages = (List<?>) w.get("pages");
		if (pages == null || pages.isEmpty())
			return out;
		String base = db.abs("ware/" + i(w, "id") + "/v" + i(w, "version") + "/");
		out.add(frame("ZIP", base + "pack.zip", null, null, null));
		for (int n = 1; n <= pages.size(); n++) {
			String type = String.valueOf(pages.get(n - 1)), p = base + "p" + n, thumb = p + "_t.jpg";
			out.add(type.equals("MP3") ? frame(type, p + ".jpg", p + ".mp3", thumb, null)
					: type.equals("MP4") ? frame(type, p + ".mp4", null, thumb, p + ".jpg")
					: frame(type, p + ".jpg", null, thumb, null));
		}
		return out;
	}

	private static Map<String, Object> frame(String type, String res, String audio, String thumb, String videoImg) {
		return obj("resourceType", type, "resourceUrl", res, "audioUrl", audio, "thumbimgUrl", thumb, "videoImgUrl", videoImg);
	}

	/** The bytes of the files a ware's download fetches: MP3 audio; MP4 and ZIP resource and video image. */
	private static int size(Store db, Map<String, Object> w) {
		int n = 0;
		for (Map<String, Object> f : frames(db, w))
			for (String k : "MP3".equals(f.get("resourceType")) ? new String[] { "audioUrl" }
					: "JPG".equals(f.get("resourceType")) ? new String[0] : new String[] { "resourceUrl", "videoImgUrl" })
				n += f.get(k) == null ? 0 : file(db, ((String) f.get(k)).substring(db.filesBase.length())).length;
		return n;
	}

	/** A file of a ware, "ware/{id}/v{version}/name", made from its data; null if it has no such file. */
	static byte[] file(Store db, String name) {
		Matcher m = FILE.matcher(name);
		if (!m.matches())
			return null;
		Map<String, Object> w = db.first("wares", "id", Integer.parseInt(m.group(1)));
		List<?> pages = w == null || i(w, "version") != Integer.parseInt(m.group(2)) ? null : (List<?>) w.get("pages");
		if (pages == null || pages.isEmpty())
			return null;
		if (m.group(4) == null) {
			// the page images and thumbnails that the downloader does not fetch one by one
			Map<String, byte[]> in = new LinkedHashMap<String, byte[]>();
			for (int n = 1; n <= pages.size(); n++) {
				if (!"MP4".equals(pages.get(n - 1)))
					in.put("p" + n + ".jpg", jpg(name + n, 320, 480));
				in.put("p" + n + "_t.jpg", jpg(name + n, 48, 72));
			}
			return zip(in);
		}
		int n = Integer.parseInt(m.group(4));
		if (n < 1 || n > pages.size())
			return null;
		String type = String.valueOf(pages.get(n - 1)), ext = m.group(6);
		if (ext.equals("jpg"))
			return jpg(name, m.group(5) == null ? 320 : 48, m.group(5) == null ? 480 : 72);
		return ext.equals("mp3") && type.equals("MP3") ? mp3() : ext.equals("mp4") && type.equals("MP4") ? mp4() : null;
	}

	/** A JPEG of one colour taken from the name. */
	private static byte[] jpg(String name, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = name.hashCode() | 0x404040;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** Ten silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz), about a quarter second. */
	private static byte[] mp3() {
		byte[] b = new byte[417 * 10];
		for (int k = 0; k < b.length; k += 417) {
			b[k] = (byte) 0xFF;
			b[k + 1] = (byte) 0xFB;
			b[k + 2] = (byte) 0x90;
		}
		return b;
	}

	private static final int PADDING = 256 * 1024;

	/** An MP4 (ISO base media) file: ftyp, moov with a movie header of one second and no track, and free. */
	private static byte[] mp4() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.writeInt(24);
			d.writeBytes("ftypisom");
			d.writeInt(512);
			d.writeBytes("isommp41");
			d.writeInt(8 + 108);
			d.writeBytes("moov");
			d.writeInt(108);
			d.writeBytes("mvhd");
			d.writeInt(0); // version, flags
			d.writeInt(0); // created
			d.writeInt(0); // modified
			d.writeInt(1000); // time scale
			d.writeInt(1000); // duration
			d.writeInt(0x00010000); // rate 1.0
			d.writeShort(0x0100); // volume 1.0
			d.write(new byte[10]);
			for (int v : new int[] { 0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000 })
				d.writeInt(v); // unity matrix
			d.write(new byte[24]);
			d.writeInt(1); // next track id
			// padding, so that a download lasts long enough to be paused
			d.writeInt(8 + PADDING);
			d.writeBytes("free");
			d.write(new byte[PADDING]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] zip(Map<String, byte[]> entries) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream z = new ZipOutputStream(out);
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				ZipEntry entry = new ZipEntry(e.getKey());
				entry.setTime(0); // the same bytes on every request, as a resumed download needs
				z.putNextEntry(entry);
				z.write(e.getValue());
				z.closeEntry();
			}
			z.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
