/*
 * A search field with a button. A tap on the button clears the field's focus and hands its text to
 * the OnSearchListener, unless the text is blank and blanks are not allowed.
 */
package com.lanterix.android.widegt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanterix.android.R;

public class SearchBar extends FrameLayout {
	private boolean allowBlank=false;
	private EditText et;
	private ImageView btn;
	private ViewGroup vg=null;
	private OnSearchListener lis;
	
	public SearchBar(Context context) {
		super(context);
		init(context);
	}

	public SearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SearchBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void setAllowBlank(boolean b){
		allowBlank=b;
	}
	
	private void init(Context context) {
		// vg is always null here, so the layout is inflated unattached and sized by the addView
		// call below.
		View contentV = LayoutInflater.from(context).inflate(
				R.layout.wkt_widegt_search, vg, false);
		et = (EditText) contentV.findViewById(R.id.wkt_et_keyword);
		btn = (ImageView) contentV.findViewById(R.id.wkt_btn_search);
		btn.setOnClickListener(searchClick);
		// MATCH_PARENT for both sizes, so the inflated search layout fills this view.
		addView(contentV, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	public void setOnSearchListener(OnSearchListener lis){
		this.lis=lis;
	}
	
	public void setHint(String txt){
		if(et!=null){
			et.setHint(txt);
		}
	}
	
	public interface OnSearchListener{
		abstract void onSearch(String keyword);
	}

	private OnClickListener searchClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Focus is cleared even when no listener is set.
			et.clearFocus();
			if (lis != null) {
				String kw = et.getText().toString();
				// Whitespace-only text such as "   " is dropped unless allowBlank is set; accepted
				// text is passed untrimmed, so " cat " arrives with its spaces.
				if(!allowBlank && (kw == null || kw.trim().length() == 0)){
					return;
				}
				lis.onSearch(kw);
			}
		}
	};
	
}
