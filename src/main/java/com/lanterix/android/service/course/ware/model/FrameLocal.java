/*
 * Turns FrameInfo entries into local file paths inside the courseware directory and serializes the
 * result to JSON with Gson. Which URL becomes iconPath, bgPath or dataPath depends on the resource
 * type, and each path is the directory plus the last URL segment.
 */
package com.lanterix.android.service.course.ware.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanterix.android.app.StuApp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FrameLocal implements FrameInfo.ResourceType {
	public static final class Builder {

		/**
		 * 这个方法会设置好本地frame保存的路径
		 */
		public static FrameLocal fromInfo(FrameInfo fInfo, int courseId,
				int wareId) {
			// An entry whose type is null keeps every field null.
			FrameLocal result = new FrameLocal();
			String type = fInfo.getResourceType();
			if (type != null) {
				result.type = fInfo.getResourceType();
				// A ZIP frame gets only dataPath; iconPath and bgPath stay null.
				if (ZIP.equals(type)) {
					result.dataPath = getPath(fInfo.getResourceUrl(), courseId,
							wareId);
				} else {
					result.iconPath = getPath(fInfo.getThumbimgUrl(), courseId,
							wareId);
					// For images the background and the data are the same file.
					if (IMG.equals(type)) {
						result.bgPath = getPath(fInfo.getResourceUrl(),
								courseId, wareId);
						result.dataPath = getPath(fInfo.getResourceUrl(),
								courseId, wareId);
					} else if (type.contains(AUDIO)) {
						result.bgPath = getPath(fInfo.getResourceUrl(),
								courseId, wareId);
						result.dataPath = getPath(fInfo.getAudioUrl(),
								courseId, wareId);
					} else if (type.contains(VIDEO)) {
						// Video uses its preview image as background. A type matching none of the
						// cases keeps only iconPath.
						result.bgPath = getPath(fInfo.getVideoImgUrl(),
								courseId, wareId);
						result.dataPath = getPath(fInfo.getResourceUrl(),
								courseId, wareId);
					}
				}
			}
			return result;
		}

		public static List<FrameLocal> fromList(List<FrameInfo> list,
				int courseId, int wareId) {
			// list must be non-null; the output keeps the input order.
			List<FrameLocal> result = new ArrayList<FrameLocal>(list.size());
			int s = list.size();
			for (int i = 0; i < s; i++) {
				result.add(fromInfo(list.get(i), courseId, wareId));
			}
			return result;
		}

		public static String getJson(List<FrameInfo> list, int courseId,
				int wareId) {
			List<FrameLocal> localList = fromList(list, courseId, wareId);
			Gson gson = new Gson();
			// The TypeToken keeps the element type so Gson writes the list as FrameLocal objects.
			Type type = new TypeToken<List<FrameLocal>>() {
			}.getType();
			return gson.toJson(localList, type);
		}

		// 本地文件路径：课件目录 + url 中的文件名
		private static String getPath(String path, int courseId, int wareId) {
			String s = "";
			if (path != null) {
				// "a/b/c.mp3" gives "c.mp3"; with no slash, lastIndexOf returns -1 and the whole
				// string is kept. A null URL yields the empty path.
				String name = path.substring(path.lastIndexOf("/") + 1);
				s = StuApp.getFileDirHolder().getCoursewareDir(courseId, wareId)
						.getPath() + "/" + name;
			}
			return s;
		}

	}

	/**
	 * Public fields are what Gson writes and reads.
	 */
	public String type;
	public String iconPath;
	public String bgPath;
	public String dataPath;
}
