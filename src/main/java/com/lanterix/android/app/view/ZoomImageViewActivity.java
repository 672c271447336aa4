/*
 * Shows a single image from the "url" intent extra through the Universal Image Loader singleton,
 * using ImgLoaderOpts.error as display options. The listener hides the pb progress view once
 * loading completes.
 */
package com.lanterix.android.app.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;

public class ZoomImageViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wkt_standard_image);
		String url = getIntent().getStringExtra("url");
		ImageView iv = (ImageView) findViewById(R.id.image);
		ImageLoader.getInstance().displayImage(url, iv, ImgLoaderOpts.error, new SimpleImageLoadingListener(){

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				findViewById(R.id.pb).setVisibility(View.GONE);
			}
			
		});
	}

}
