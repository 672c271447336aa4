/*
 * Drives courseware downloads through the courseware DownloadService and reports them to
 * StatusListeners keyed by courseware id. download resets the task and records the listener. On a
 * single background thread it then fetches frame info, stores that info locally as JSON and builds
 * the resource URL list, and it posts creation and start of the task to mainHandler. The observer
 * set on the service forwards progress, completion and errors to the listener; completion also
 * drops that id's listener and progress entries. Progress and status queries read the service
 * directly.
 */
package com.lanterix.android.service.course.ware.impl;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.app.download.DownloadObserver;
import com.lanterix.android.app.download.DownloadService;
import com.lanterix.android.app.download.DownloadServiceImpl;
import com.lanterix.android.service.course.ware.CourseWareService;
import com.lanterix.android.service.course.ware.model.CourseWare;
import com.lanterix.android.service.course.ware.model.FrameInfo;
import com.lanterix.android.service.course.ware.model.WareLocalModel;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WareDownloader {
	private DownloadService ds;
	private Map<Integer, int[]> prgsMap = new ConcurrentHashMap<>();
	private Map<Integer, StatusListener> statusLisMap = new ConcurrentHashMap<>();
	/**
	 * A single thread, so the frame fetches for several download calls run in call order.
	 */
	private ExecutorService es = Executors.newSingleThreadExecutor();
	private CourseWareService ser = CourseWareServiceImpl.getInstance();
	/**
	 * Bound to the looper of the thread that constructs this object, which must have one; doDL
	 * posts task creation to it.
	 */
	private Handler mainHandler = new Handler();

	public WareDownloader() {
		ds = DownloadServiceImpl.getInstance(DownloadService.TYPE_WARE);
		// downloadObserver is a field initializer, so it is already set when this line runs even
		// though it is declared below.
		ds.setObserver(downloadObserver);
	}

	/**
	 * 下载状态回调, 转发给对应课件的监听器
	 */
	private DownloadObserver downloadObserver = new DownloadObserver() {
		@Override
		public void onChanged(int id) {
			// Invalid progress from the service is replaced by {0, 100} before it is stored and
			// forwarded.
			int[] prgs = checkPrgs(ds.queryProgress(id));
			prgsMap.put(id, prgs);
			StatusListener lis = statusLisMap.get(id);
			if (lis != null)
				lis.onProgress(prgs);
		}

		@Override
		public void onCompleted(int id) {
			StatusListener lis = statusLisMap.get(id);
			if (lis != null)
				lis.onCompleted();
			doneTask(id);
		}

		@Override
		public void onError(int id) {
			StatusListener lis = statusLisMap.get(id);
			if (lis != null)
				lis.onFailed("下载失败");
		}
	};

	/**
	 * 下载课件, 并设置回调
	 * @param cw, 课件
	 */
	public void download(final CourseWare cw, final StatusListener lis) {
		// The task is reset first. A null listener leaves any listener already stored for this id
		// in place.
		ds.reset(cw.getId(), cw.getVersion());
		prgsMap.put(cw.getId(), new int[] { 0, 100 });
		if (lis != null)
			statusLisMap.put(cw.getId(), lis);

		es.execute(new Runnable() {
			@Override
			public void run() {
				List<FrameInfo> frameList = ser.getFrameInfo(cw.getId());
				// An empty or failed frame fetch ends here: onFailed runs on the executor thread
				// and no download task is created.
				if (frameList == null || frameList.isEmpty()) {
					if (lis != null)
						lis.onFailed("课件" + cw.getTitle() + "的资源已不存在, 下载失败");
				} else {
					cw.setFrameInfoList(frameList);
					saveLocal(cw);// 这里完成资源数据本地化
					doDL(cw, frameList);
				}
			}
		});

	}

	/**
	 * 将课件信息保存在本地
	 * @param ware
	 */
	private void saveLocal(CourseWare ware) {
		WareLocalModel m = new WareLocalModel();
		m.setCourseId(ware.getCourseId());
		m.setWareId(ware.getId());
		Gson g = new Gson();
		Type collectionType = new TypeToken<List<FrameInfo>>() {
		}.getType();
		String json = g.toJson(ware.getFrameInfoList(), collectionType);
		m.setFrameJson(json);
		m.setVersion(ware.getVersion());
		WareLocalImpl.instantiate().insertOrUpdate(m);
	}

	/**
	 * 处理并下载课件
	 * @param cw
	 * @param frameList
	 */
	private void doDL(final CourseWare cw, List<FrameInfo> frameList) {
		List<String> urlList = new ArrayList<String>(frameList.size());
		for (FrameInfo fi : frameList) {
			String type = fi.getResourceType();
			if (type == null || type.length() < 1)
				continue;
			// Audio is tested first, so a type naming both audio and video adds only the audio
			// URL. Video types and an exact ZIP type add two URLs, the resource and its preview
			// image, and frames of other types add none. Example: frames of type audio, video and
			// an empty type give three URLs.
			if (type.contains(FrameInfo.ResourceType.AUDIO)) {
				urlList.add(fi.getAudioUrl());
			} else if (type.contains(FrameInfo.ResourceType.VIDEO) || FrameInfo.ResourceType.ZIP.equals(type)) {
				urlList.add(fi.getResourceUrl());
				urlList.add(fi.getVideoImgUrl());
			}
		}
		final String[] urls = urlList.toArray(new String[urlList.size()]);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				String dir = StuApp.getFileDirHolder()
						.getCoursewareDir(cw.getCourseId(), cw.getId())
						.getPath();
				ds.create(cw.getId(), urls, cw.getTitle(), dir, cw.getVersion());
				ds.download(cw.getId());
			}
		});
	}

	/**
	 * 获取下载进度百分比
	 * @param ware
	 * @return 下载进度
	 */
	public int getProgress(CourseWare ware) {
		int[] p = checkPrgs(ds.queryProgress(ware.getId()));
		// checkPrgs guarantees p[1] > 0. Example: 37 of 150 gives 24.67, which is formatted with
		// no fraction digits as "25" and returned as 25.
		float percent = 100.0F * p[0] / p[1];// 下载进度的百分比
		NumberFormat nf = NumberFormat.getInstance();// 初始化数字格式
		nf.setMaximumFractionDigits(0);// 设置百分比的小数为0
		return Integer.parseInt(nf.format(percent));// 返回百分比
	}

	/**
	 * 校验下载进度
	 * @param prgs
	 * @return 正确的进度
	 */
	private int[] checkPrgs(int[] prgs) {
		// Rejects null, a wrong length, a negative done count or a total of zero or less.
		if (prgs == null || prgs.length != 2 || prgs[0] < 0 || prgs[1] <= 0)
			prgs = new int[] { 0, 100 };
		return prgs;
	}

	/**
	 * 课件是否正在下载
	 * @param ware
	 */
	public boolean isDownloading(CourseWare ware) {
		int status = ds.queryStatus(ware.getId());
		return status == 1;
	}

	/**
	 * 课件是否是暂停状态
	 * @param ware
	 */
	public boolean isPause(CourseWare ware) {
		return ds.queryStatus(ware.getId()) == 2;
	}

	/**
	 * 暂停下载
	 * @param cw, 课件
	 */
	public void pause(CourseWare cw) {
		ds.pause(cw.getId());
	}

	/**
	 * 重新注册下载观察者
	 */
	public void onResume() {
		// The constructor is the only other place this observer is set on ds.
		ds.setObserver(downloadObserver);
	}

	/**
	 * 继续下载
	 * @param cw, 课件
	 */
	public void goOn(CourseWare cw, StatusListener lis) {
		// Resumes the existing task without fetching frames again; a null listener keeps whatever
		// is already registered.
		if (lis != null)
			statusLisMap.put(cw.getId(), lis);
		ds.resume(cw.getId());
	}

	/**
	 * 完成下载
	 * @param id 课件ID
	 */
	private void doneTask(int id) {
		statusLisMap.remove(id);
		prgsMap.remove(id);
	}

	/**
	 * 删除课件
	 * @param cw, 课件
	 */
	public void delete(CourseWare cw) {
		// The same reset call that download makes before starting; the listener and progress
		// entries are not removed here.
		ds.reset(cw.getId(), cw.getVersion());
	}

	/**
	 * Callbacks do nothing by default, so callers override only the ones they need. They run on
	 * whichever thread calls the observer, or on the executor thread for a missing-frames failure.
	 */
	public static class StatusListener {
		public void onProgress(int[] prgs) {
		};

		public void onCompleted() {
		};

		public void onFailed(String msg) {
		};
	}

}
