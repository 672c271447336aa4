package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The files the stand-in server serves under /files/: uploads kept in memory, and files that its
 * data names, made on request: any "name.png" or "name_WxH.png" is a PNG of one colour (taken from
 * the name; 64x64 unless sized), and "page/infoN.html" is the page of news item N.
 */
class FileStore {
	private static final Pattern SIZED = Pattern.compile(".*_(\\d+)x(\\d+)\\.png");
	private static final Pattern INFO = Pattern.compile("page/info(\\d+)\\.html");
	private final Store store;
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	FileStore(Store store) {
		this.store = store;
	}

	/** The bytes of a file, or null when there is no such file. */
	byte[] get(String name) {
		byte[] b = uploads.get(name);
		if (b != null)
			return b;
		if (name.startsWith("ware/"))
			return WareApi.file(store, name);
		if (name.startsWith("material/"))
			return WorkApi.file(store, name);
		Matcher info = INFO.matcher(name);
		if (info.matches())
			return page(store.first("infos", "id", Integer.parseInt(info.group(1))));
		if (!name.endsWith(".png"))
			return null;
		Matcher sized = SIZED.matcher(name);
		int w = sized.matches() ? Math.min(Integer.parseInt(sized.group(1)), 2048) : 64;
		int h = sized.matches() ? Math.min(Integer.parseInt(sized.group(2)), 2048) : 64;
		return png(Math.max(w, 1), Math.max(h, 1), name.hashCode() | 0x404040);
	}

	/** Keeps an uploaded file and returns its absolute URL. */
	String upload(String fileName, byte[] content) {
		String name = "up/" + (uploads.size() + 1) + "/" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		uploads.put(name, content);
		return store.abs(name);
	}

	static String type(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		return ext.equals("png") ? "image/png"
				: ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
				: ext.equals("html") ? "text/html; charset=utf-8"
				: ext.equals("mp3") ? "audio/mpeg"
				: ext.equals("mp4") ? "video/mp4"
				: ext.equals("zip") ? "application/zip"
				: "application/octet-stream";
	}

	private static byte[] page(Map<String, Object> info) {
		if (info == null)
			return null;
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Store.s(info, "title")
				+ "</title></head><body><h1>" + Store.s(info, "title") + "</h1><p>" + Store.s(info, "content")
				+ "</p></body></html>";
		return html.getBytes(StandardCharsets.UTF_8);
	}

	/** A w x h PNG of one RGB colour (8-bit truecolour, no interlace). */
	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw);
			byte[] row = new byte[1 + 3 * w];
			for (int x = 0; x < w; x++) {
				row[1 + 3 * x] = (byte) (rgb >> 16);
				row[2 + 3 * x] = (byte) (rgb >> 8);
				row[3 + 3 * x] = (byte) rgb;
			}
			for (int y = 0; y < h; y++)
				z.write(row);
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream hd = new DataOutputStream(ihdr);
			hd.writeInt(w);
			hd.writeInt(h);
			hd.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(d, "IHDR", ihdr.toByteArray());
			chunk(d, "IDAT", raw.toByteArray());
			chunk(d, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
