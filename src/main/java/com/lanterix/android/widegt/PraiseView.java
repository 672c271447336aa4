/*
 * A row with a praise icon and a text; init sets the text and, according to praise, the icon and
 * the text color.
 */
package com.lanterix.android.widegt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanterix.android.R;

public class PraiseView extends LinearLayout {
	
	public PraiseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}
	
	public PraiseView(Context context) {
		super(context);
		init_();
	}
	
	private void init_(){
		inflate(getContext(),R.layout.wkt_widget_praise, this);
	}
	
	public void init(boolean praise,String msg){
		TextView tv = (TextView) findViewById(R.id.wkt_praise_tv);
		ImageView iv = (ImageView) findViewById(R.id.wkt_praise_iv);
		
		tv.setText(msg);
		// praise true takes the normal tab color and the wkt_btn_praise icon; false takes the
		// active color and the wkt_btn_praise_false icon.
		tv.setTextColor(
				getResources().getColor(
						praise?R.color.wkt_maintab_normal:R.color.wkt_maintab_active
				)
		);
		iv.setImageResource(
		praise?R.drawable.wkt_btn_praise:R.drawable.wkt_btn_praise_false
		);
	}
	
}
