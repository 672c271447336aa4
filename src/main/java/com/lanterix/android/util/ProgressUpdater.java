/*
 * Refreshes several ProgressBars from one background thread. startUpdate registers a bar with a
 * ProgressHelper and starts the worker if it is not running. The worker polls each helper in turn
 * and posts the value to the Handler's thread. The worker ends by itself once no bars remain, and
 * a later startUpdate or start() launches a new one, on the same executor or a fresh single-thread
 * one.
 */
package com.lanterix.android.util;

import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 进度条进度更新，多个同时更新，并且异步不用做多线程开关
 * 
 *
 */
public class ProgressUpdater {
	private ExecutorService runr;
	private Updater up;
	/**
	 * Bound to the looper of the thread that constructs this object, so that thread must have one;
	 * every bar update runs there.
	 */
	private Handler mainHandler = new Handler();
	private volatile Map<ProgressBar, ProgressHelper> todoMap = new ConcurrentHashMap<ProgressBar, ProgressHelper>();
	
	public ProgressUpdater(){
		
	}
	
	/**
	 * 开始进度更新，传入helper即可
	 * @param pb 进度条
	 * @param helper 进度条助手，用来获取进度数据<br/>如果传入null就不会更新进度了
	 */
	public void startUpdate(ProgressBar pb, ProgressHelper helper) {
		if(pb == null)return;
		// A null helper unregisters the bar instead of being stored, which ConcurrentHashMap would
		// reject.
		if(helper == null) {
			todoMap.remove(pb);
		}else {
			todoMap.put(pb, helper);
			prepareRun();
		}
	}
	
	/**
	 * 停止某一个进度条的更新<br/>如果整体进度条一起停，调用shutdown()
	 * @param pb
	 */
	public void stopUpdate(ProgressBar pb) {
		todoMap.remove(pb);
	}
	

	/**
	 * 更新线程未运行时，重新创建并启动
	 */
	private void prepareRun() {
		
		// A new Updater replaces one that has stopped, including one that stopped itself on an
		// empty map.
		if(up == null || up.stop){//up停止后通过prepareRun方法来重新启动它
			up = new Updater();
			if(runr == null || runr.isShutdown() || runr.isTerminated()) runr = Executors.newSingleThreadExecutor();//runr关闭后重新创建
			runr.execute(up);
		}
	}
	

	public void start() {
		prepareRun();
	}
	
	/**
	 * 直接关闭更新线程，进度条集合保留<br/>可以调用start()或startUpdate()重新开启
	 */
	public void shutdown() {
		if(up != null) {
			up.stop = true;
			up = null;
		}
		// shutdownNow interrupts the worker. sleep swallows the interrupt, but the stop flag set
		// above still ends the loop.
		if(runr != null) runr.shutdownNow();
	}
	
	/**
	 * 关闭更新，集合清空，监听释放<br/>如果重新use，需要重新startUpdate
	 */
	public void shutdownAndRelease(){
		shutdown();
		todoMap.clear();
	}
	
	public boolean isShutdown(){
		return runr.isShutdown();
	}

	public class DefaultProgressRefresh implements ProgressHelper{
		int[] progress;

		public DefaultProgressRefresh(int[] progress) {
			super();
			this.progress = progress;
		}

		@Override
		public int getProgress() {
			int pgs = 0;
			int[] p = progress;
			// Needs {current, total}. A total of 0 gives 0, as Infinity or NaN cannot be parsed.
			// Rounds to a whole percent, for example 1 of 3 gives 33.
			if(p != null && p.length == 2 && p[1] != 0) {
				NumberFormat nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(0);
				float mid = p[0] * 100f / p[1];
				pgs = Integer.parseInt(nf.format(mid));
			}
			return pgs;
		}

		@Override
		public void onMax(ProgressBar pb) {
			
		}
		
	}
	
	private class Updater implements Runnable {
		private volatile boolean stop;

		@Override
		public void run() {
			try {
				doTask();
			} catch (Exception e) {
				stop = true;
			}
		}

		private void doTask() throws Exception {
			while(stop == false) {
				if(todoMap.isEmpty()) {
					stop = true;//直接let it be，没有活干就睡觉了
					break;
				}
				Iterator<Entry<ProgressBar, ProgressHelper>> ite = todoMap.entrySet().iterator();
				while(ite.hasNext()) {
					// Checked before each bar, so shutdown() takes effect within one sleep rather
					// than after a full pass.
					if(stop) return;
					Entry<ProgressBar, ProgressHelper> en = ite.next();
					final ProgressBar bar = en.getKey();
					ProgressHelper h = en.getValue();
					// getProgress runs on the worker thread; only the bar and label updates are
					// posted to the main handler.
					final int p = h.getProgress();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							bar.setProgress(p);
							// A TextView stored as the bar's tag shows the same value as a
							// percentage, so 33 becomes "33%".
							Object o = bar.getTag();
							if(o instanceof TextView) {
								TextView t = (TextView) o;
								t.setText(String.format("%s%%", p));
							}
						}
					});
					
					// Pauses 100 ms per bar, so with three bars each one is refreshed about every
					// 300 ms.
					sleep(100);
				}
			}
		}

		private void sleep(long t) {
			try {
				Thread.sleep(t);
			} catch (InterruptedException e) {
			}
		}
	}
	
	public interface ProgressHelper{
		void onMax(ProgressBar pb);
		
		/**返回值为int*/
		int getProgress();
	}
}
