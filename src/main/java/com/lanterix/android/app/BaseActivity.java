/*
 * Base activity that registers itself with StuApp on create and unregisters on destroy, so StuApp
 * can reach every live activity. It also loads images through the shared ImageLoader on the UI
 * thread, with a default picture for empty or failed addresses.
 */
package com.lanterix.android.app;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterix.android.R;

/**
 * activity的基类
 * 所有activity都继承这个类
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 登记到StuApp，退出应用时由StuApp.exit统一关闭
		StuApp.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		StuApp.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 未被子类改写的Resources
	 */
	public Resources getSuperResources() {
		// Returns the Activity's own Resources, bypassing any getResources override in a subclass.
		return super.getResources();
	}

	/**
	 * 在UI线程中加载图片，可在任意线程调用
	 */
	public void runOnUiThreadUpdateImageView(final String url, final ImageView iv) {
		// runOnUiThread runs the action at once when already on the UI thread, or queues it when
		// called from another thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The shared error options use RGB_565, which stores 2 bytes per pixel instead of
				// 4 and drops transparency.
				ImageLoader.getInstance().displayImage(url, iv, ImgLoaderOpts.error);
			}
		});
	}

	/**
	 * 图片加载参数
	 */
	public static class ImgLoaderOpts {
		/**
		 * 地址为空或加载失败时显示默认图片
		 */
		public static DisplayImageOptions error = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.wkt_toolbar_picture)
				.showImageOnFail(R.drawable.wkt_toolbar_picture)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
