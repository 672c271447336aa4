/*
 * A placeholder view with an image, a text and a button, shown by a ListView while its adapter is
 * empty. The title and image come from XML attributes or setters and are cached in fields so
 * updateView can apply them again. bind places the view beside the list and registers it as the
 * list's empty view.
 */
package com.lanterix.android.widegt;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanterix.android.R;

public class ListEmptyView extends LinearLayout {
	Context context;
	private ImageView imgView;
	private TextView tv;
	private String title;
	private Drawable imgSrc;
	private Button btn;
	
	
	public void setTitle(String title) {
		this.title = title;
		tv.setText(title);
	}
	
	public void setImgSrc(Drawable imgSrc) {
		this.imgSrc = imgSrc;
		imgView.setImageDrawable(imgSrc);
	}
	
	/**
	 * The drawable is read back from the image view so that imgSrc matches what is shown.
	 */
	public void setImgSrc(int imgSrc) {
		imgView.setImageResource(imgSrc);
		this.imgSrc = imgView.getDrawable();
	}
	
	public void setButton(String text,OnClickListener listener){
		btn.setText(text);
		btn.setOnClickListener(listener);
		btn.setVisibility(View.VISIBLE);
	}
	
	public TextView getTitleTv(){
		return tv;
	}
	
	/**
	 * The list must already have a ViewGroup parent; this view is added to that parent, and the
	 * ListView then shows this view instead of itself while its adapter is empty.
	 */
	public void bind(ListView listView){
		updateView();
		((ViewGroup) listView.getParent()).addView(this);
		listView.setEmptyView(this);
	}
	
	public ListEmptyView(Context context) {
		super(context);
		initView(context, null);
	}

	public ListEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
		
	}

	private void initView(Context context, AttributeSet attrs) {
	
		if (attrs != null) {
			// The HeadView attribute set is read here: clickOrTitle as the title and emptyImage as the
			// image.
			TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.HeadView);
			try {
				title=a.getString(R.styleable.HeadView_clickOrTitle);
				imgSrc=a.getDrawable(R.styleable.HeadView_emptyImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
			a.recycle();
		}else{
			// Without attributes the text is empty and no image is set.
			title="";
			imgSrc = null;
		}
		
		this.context=context;
		if(!isInEditMode()){
			LayoutInflater.from(context).inflate(R.layout.wkt_list_empty, this, true);
			imgView = (ImageView) findViewById(R.id.app_list_empty_img);
			tv = (TextView) findViewById(R.id.app_list_empty_tv);
			btn = (Button) findViewById(R.id.app_list_empty_btn);
			updateView();
		}
	}
	
	private void updateView(){
		imgView.setImageDrawable(imgSrc);
		tv.setText(title);
	}
}
