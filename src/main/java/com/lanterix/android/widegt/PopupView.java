/*
 * A chainable builder around one PopupWindow that is shown as a drop-down under an anchor. Set the
 * anchor, content and size, then call show(), or use bindClick so that a view's tap calls it. The
 * window is created on the first show and reused after that.
 */
package com.lanterix.android.widegt;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class PopupView {
	private View anchorView,contentView;
	private int contentW = ViewGroup.LayoutParams.WRAP_CONTENT,contentH=ViewGroup.LayoutParams.WRAP_CONTENT,xOff,yOff;
	protected PopupWindow mPwin;
	
	private long lastDismissTime;
	
	public PopupView setDropDown(View anchor,int xoff,int yoff){
		this.anchorView=anchor;
		this.xOff=xoff;
		this.yOff=yoff;
		return this;
	}
	
	public PopupView setContentView(View v){
		contentView=v;
		return this;
	}
	
	public PopupView setWH(int width,int height){
		contentW=width;
		contentH=height;
		return this;
	}
	
	public PopupView bindClick(View eventView){
		if(eventView!=null){
			eventView.setOnClickListener(onEventViewClick);
		}
		return this;
	}
	
	public void show() {
		if (contentView != null && anchorView != null) {
			if(mPwin==null){
				mPwin = new PopupWindow(contentView, contentW, contentH);
				// A subclass may return null to keep the window's default background.
				Drawable da = getBackgroundDrawable();
				if (da != null) {
					mPwin.setBackgroundDrawable(da);
				}
				mPwin.setOutsideTouchable(true);
				mPwin.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						lastDismissTime = System.currentTimeMillis();
					}
				});
			}else{
				mPwin.setContentView(contentView);
				mPwin.update();
			}
			// A show() within 300 ms of the last dismissal does nothing, e.g. at 1200 ms after a
			// dismiss at 1000 ms, so a tap that just closed the window does not reopen it.
			if ((System.currentTimeMillis() - lastDismissTime) > 300) {
				mPwin.showAsDropDown(anchorView, xOff, yOff);
			}
		}
	}
	
	public void dismiss(){
		if(mPwin!=null&&mPwin.isShowing()){
			mPwin.dismiss();
		}
	}
	
	private View.OnClickListener onEventViewClick=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			show();
		}};
	
	public Drawable getBackgroundDrawable(){
		return new ColorDrawable(0x50000000);
	}
}
