/*
 * Base fragment whose onCreateView returns null; subclasses check for that and inflate their own
 * layout. Image loads are posted to the host activity's UI thread, using either BaseActivity's
 * shared error options or options built around a given default picture. toPix converts dp to
 * pixels.
 */
package com.lanterix.android.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterix.android.util.ContextUtil;

/**
 * fragment的基类
 */
public class BaseFragment extends Fragment {

	/**
	 * 返回null，子类据此自己加载布局
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	/**
	 * 在UI线程中加载图片，可在任意线程调用
	 */
	public void runOnUiThreadUpdateImageView(String url, ImageView iv) {
		displayOnUiThread(url, iv, BaseActivity.ImgLoaderOpts.error);
	}

	/**
	 * 在UI线程中加载图片，加载中、地址为空或失败时显示默认图片defaultRes
	 */
	public void runOnUiThreadUpdateImageView(String url, ImageView iv, int defaultRes) {
		// The options are rebuilt on every call; showStubImage also shows defaultRes while the
		// image is loading.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(defaultRes)
				.showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		displayOnUiThread(url, iv, options);
	}

	private void displayOnUiThread(final String url, final ImageView iv,
			final DisplayImageOptions options) {
		// Skipped when the fragment is no longer attached to an activity.
		Activity act = getActivity();
		if (act == null)
			return;
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ImageLoader.getInstance().displayImage(url, iv, options);
			}
		});
	}

	/**
	 * dp转换成px
	 */
	public int toPix(int dp) {
		// getResources needs the fragment to be attached to an activity.
		return ContextUtil.dipTopx(getResources().getDisplayMetrics(), dp);
	}
}
