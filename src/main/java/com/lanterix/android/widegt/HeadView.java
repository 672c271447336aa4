/*
 * An avatar image view that loads a user's picture with a gender-based placeholder, can mark
 * teachers with a small bottom-right badge, and by default opens the user's profile when tapped.
 * setHeadView stores the user id that the click listener later passes on. It also picks the option
 * set by gender, starts the image load and updates the badge from the user's role.
 */
package com.lanterix.android.widegt;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;
import com.lanterix.android.R;
import com.lanterix.android.app.UserRole;
import com.lanterix.android.app.model.User;
import com.lanterix.android.to.ToActivity;

public class HeadView extends ImageView {
	private boolean isSetClick=true;
	/**
	 * Stays 0 until setHeadView gets a non-null user, so an earlier tap opens the profile for id
	 * 0.
	 */
	private int userId;
	private BadgeView badge;
	private DisplayImageOptions man;
	private DisplayImageOptions woman;
	private OnClickListener onClick=new OnClickListener(){
		@Override
		public void onClick(View v) {
			ToActivity.toPersonalInfo((Activity)v.getContext(),userId);
		}};
	
	public HeadView(Context context) {
		super(context);
		init(context, null);
	}

	public HeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public HeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.HeadView);
			// The clickOrTitle attribute decides whether tapping opens the user's profile; it
			// is on by default.
			isSetClick=a.getBoolean(R.styleable.HeadView_clickOrTitle, true);
			a.recycle();
		}
		if(isSetClick){
			super.setOnClickListener(onClick);
		}
		setScaleType(ScaleType.FIT_CENTER);
		// Both option sets are built once per view and reused for each load.
		int pm=R.drawable.wkt_user_icon_m, pw=R.drawable.wkt_user_icon_w;
		man=getDisplayImageOptions(pm);
		woman=getDisplayImageOptions(pw);
	}
	
	public void setUserRole(UserRole r){
		// Without a parent the badge is hidden and never created.
		if(getParent()==null||r==null){
			hideT();
			return;
		}
		switch (r) {
		case TEACHER:
			showT();
			break;
		default:
			hideT();
			break;
		}
	}
	
	private void showT(){
		// The badge is created on the first teacher role and reused, so later calls only show or
		// hide it.
		if(badge==null){
			Drawable d=getContext().getResources().getDrawable(R.drawable.wkt_headtype_t);
			badge=new BadgeView(getContext(), this);
			badge.setBackgroundDrawable(d);
			badge.setBadgeMargin(0, 0);//距离四个边的距离
			badge.setHeightShow(16);
			badge.setWidthShow(16);
			badge.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
		}
		badge.show();
	}
	
	private void hideT(){
		if(badge!=null){
			badge.hide();
		}
	}
	
	public void setHeadView(User user){
		if(user!=null){
			userId = user.getId();
			DisplayImageOptions options;
			// Gender 2 takes the woman placeholder; any other value, including 0, takes the man
			// placeholder.
			switch (user.getGender()) {
			case 2:
				options=woman;
				break;
			default:
				options=man;
				break;
			}
			ImageLoader.getInstance().displayImage(user.getUrl(), this,
					options);
			setUserRole(user.getRole());
		}
	}
	
	/**
	 * The placeholder is shown both for an empty URL and for a failed load; images are cached on
	 * disk only and decoded as RGB_565.
	 */
	private static DisplayImageOptions getDisplayImageOptions(int resid){
		return new DisplayImageOptions.Builder()
		.showImageForEmptyUri(resid)
		.showImageOnFail(resid)
		.cacheInMemory(false)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	/**
	 * Gives other code the same options this view uses for the man placeholder.
	 */
	public static DisplayImageOptions getDisplayImageOptionsMan(Context context){
		int pm=R.drawable.wkt_user_icon_m;
		return getDisplayImageOptions(pm);
	}
}
