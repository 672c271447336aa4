/*
 * Builds the settings screen: a list of six entries, each a SettingsModel holding a label, an
 * icon, a click listener and a flag for a new marker, drawn by SettingsAdpter, plus a separate
 * logout button. Each entry's listener is a field created when the activity is constructed, before
 * onCreate, but it reads the ins field, which onCreate sets, so the listeners can only run after
 * onCreate. The password entry checks three inputs in a dialog and sends the change on a
 * background thread, reporting back through a toast on the UI thread. The other entries hand off
 * to analytics, other screens, a rating service or an updater. Logout asks for confirmation, then
 * pauses downloads, clears stored data and files, and exits the app.
 */
package com.lanterix.android.main.personal.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanterix.android.R;
import com.lanterix.android.app.BaseActivity;
import com.lanterix.android.app.StuApp;
import com.lanterix.android.app.download.DownloadServiceImpl;
import com.lanterix.android.service.personal.PersonalService;
import com.lanterix.android.service.personal.impl.PersonalServiceImpl;
import com.lanterix.android.service.settings.impl.EvaluateSerImpl;
import com.lanterix.android.to.ToActivity;
import com.lanterix.android.util.DataCleanManager;
import com.lanterix.android.util.InputMethodUtil;
import com.lanterix.android.util.PopupMessage;
import com.lanterix.android.util.StorageUtil;
import com.lanterix.android.widegt.RatingDialog;
import com.lanterix.android.widegt.Titlebar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity{
	
	/**
	 * Set to this in onCreate; the listener fields are anonymous classes, where plain this would
	 * be the listener, so they use this field as the Context.
	 */
	private SettingsActivity ins;
	private PopupMessage popupMessage;

	/**
	 * Row model: the new marker shows only when light is true and lightMode is 2.
	 */
	class SettingsModel{
		private String name;
		private int resourseId;
		private View.OnClickListener listener;
		private boolean light;
		private int color;
		/**
		 * Defaults to 1, so an entry built with the four-argument constructor never shows the
		 * marker, even when light is true.
		 */
		private int lightMode = 1;
		
		public SettingsModel() {
		}
		public SettingsModel(String name,
				int resourseId,
				View.OnClickListener listener,
				boolean light,
				int lightMode) {
			this.name = name;
			this.resourseId = resourseId;
			this.listener=listener;
			this.light=light;
			this.lightMode = lightMode;
		}
		public SettingsModel(String name,int resourseId,View.OnClickListener listener,boolean light) {
			this.name = name;
			this.resourseId = resourseId;
			this.listener=listener;
			this.light=light;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getResourseId() {
			return resourseId;
		}
		public void setResourseId(int resourseId) {
			this.resourseId = resourseId;
		}
		public View.OnClickListener getListener() {
			return listener;
		}
		public void setListener(View.OnClickListener listener) {
			this.listener = listener;
		}
		public boolean isLight() {
			return light;
		}
		public void setLight(boolean light) {
			this.light = light;
		}
		public int getColor() {
			return color;
		}
		public void setColor(int color) {
			this.color = color;
		}
		public int getLightMode() {
			return lightMode;
		}
		public void setLightMode(int lightMode) {
			this.lightMode = lightMode;
		}
	}
	class SettingsAdpter extends ArrayAdapter<SettingsModel>{

		private LayoutInflater inf;
		public SettingsAdpter(Context context,List<SettingsModel> settings) {
			// The text view id is passed to the superclass, but getView below binds the row
			// itself.
			super(context, R.layout.wkt_settings_listitem, R.id.wkt_setting_text, settings);
			inf = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Recycled rows are reused as they are; the icon, text, click listener and marker are
			// all rewritten on every bind, so no state from an earlier entry remains.
			if(convertView==null){
				convertView = inf.inflate(R.layout.wkt_settings_listitem, parent,false);
			}
			
			SettingsModel sm= getItem(position);
			ImageButton image = (ImageButton) convertView.findViewById(R.id.wkt_setting_image);
			image.setImageResource(sm.getResourseId());
			
			TextView text = (TextView) convertView.findViewById(R.id.wkt_setting_text);
			text.setText(sm.getName());
			
			
			// The listener goes on the whole row, so each entry handles its own click instead of
			// using a list item-click callback.
			convertView.setOnClickListener(sm.getListener());
			
			ImageView newV = (ImageView) convertView.findViewById(R.id.wkt_setting_new);
			// Example: the version entry built with hasNewVersion true and mode 2 shows the
			// marker, while a four-argument entry with light true keeps mode 1 and stays hidden.
			if(sm.isLight()){
				newV.setVisibility(sm.getLightMode()==2?View.VISIBLE:View.GONE);
			}else{
				newV.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wkt_settings_activity);
		ins = this;
		Titlebar titlebar = (Titlebar) findViewById(R.id.bar);
		titlebar.getBackBtn();
		titlebar.setTitleName("设置");

		// True when the holder's version counter is above zero; only the version entry uses it.
		boolean hasNewVersion=StuApp.getNotifyTimestampDataHolder().getMackOfVersion()>0;
		
		popupMessage = new PopupMessage(this);
		
		List<SettingsModel> list = new ArrayList<SettingsModel>();
		list.add(new SettingsModel("隐私设置",
				R.drawable.wkt_settings_btn_private,
				settingsPrivate,
				false));
		list.add(new SettingsModel("修改密码", R.drawable.wkt_settings_btn_private, settingsPassword, false));
		list.add(new SettingsModel("意见反馈",
				R.drawable.wkt_settings_btn_feedback,
				settingsFeedback,
				false));
		list.add(new SettingsModel("给我评分",
				R.drawable.wkt_settings_btn_star,
				settingsStar,
				false));
		list.add(new SettingsModel("新版本检测",
				R.drawable.wkt_settings_btn_version,
				settingsVersion,
				hasNewVersion,
				2));
		list.add(new SettingsModel("关于"+getResources().getString(R.string.app_name),
				R.drawable.wkt_settings_btn_logo,
				settingsAbout,
				false));
		// Entries appear in the order they were added to the list.
		SettingsAdpter adp = new SettingsAdpter(ins,list);
		ListView settingsList = (ListView) findViewById(R.id.wkt_settings_list);
		settingsList.setAdapter(adp);
		
		findViewById(R.id.wkt_settings_exit).setOnClickListener(settingsLogout);
	}
	
	//隐私设置
	View.OnClickListener settingsPrivate = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(ins, "click_setUp_privacy");
			ToActivity.toPrivateSettings(ins);
		}
	};
	
	//密码修改
	View.OnClickListener settingsPassword = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(ins, "click_setUp_updatePass");
			
			// With a null parent the inflated layout is returned unattached, ready to be the
			// dialog's content.
			final View layout = getChangePasswordLayout(null);
			
			// show() is called in the chain because getButton returns the buttons only after the
			// dialog is shown. The null button handlers are replaced below with plain view
			// listeners, so a failed check can return and leave the dialog open.
			final AlertDialog alertDialog = new AlertDialog.Builder(ins)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle("修改密码")
			.setView(layout)
			.setPositiveButton("确定", null)
			.setNegativeButton("取消", null)
			.show();
			
			//“取消按钮”事件
			alertDialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {  
	            public void onClick(View v) {  
	           		InputMethodUtil.hideInputMethod(ins, v);
	            	alertDialog.cancel();  
	            }  
	        });
			alertDialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {  
	            public void onClick(View v) {  
	            	InputMethodUtil.hideInputMethod(ins, v);
	            	
	    			EditText oldpass=(EditText) layout.findViewById(R.id.wkt_settings_change_password_oldpass);
	    			EditText newpass=(EditText) layout.findViewById(R.id.wkt_settings_change_password_newpass);
	    			EditText newpass2=(EditText) layout.findViewById(R.id.wkt_settings_change_password_repass);
	    			
	            	// Checks run in order: old, new, confirmation, then whether they match. The
	            	// first failure toasts that field's hint and keeps the dialog open. Values are
	            	// trimmed, so input made only of spaces counts as empty, and the trimmed
	            	// values are what gets sent.
	            	final String op = oldpass.getText().toString().trim();
	            	if (op.length() == 0){
	                	Toast.makeText(ins,oldpass.getHint(),Toast.LENGTH_SHORT).show();
	            		return;
	            	}
	            		
	            	final String np =  newpass.getText().toString().trim();
	            	if (np.length() == 0){
	                	Toast.makeText(ins,newpass.getHint(),Toast.LENGTH_SHORT).show();
	            		return;
	            	}
	            	
	            	String np2 =  newpass2.getText().toString().trim();
	            	if (np2.length() == 0){
	                	Toast.makeText(ins,newpass2.getHint(),Toast.LENGTH_SHORT).show();
	            		return;
	            	}
	            	if (!np.equals(np2)){
	                	Toast.makeText(ins,"密码确认不相同！",Toast.LENGTH_SHORT).show();
	            		return;
	            	}
	            	
	            	// Progress is shown here and hidden on the UI thread once the request returns.
	            	popupMessage.setShowDialog(true, "提交中...");
	            	new Thread(){
	    				@Override
	    				public void run(){
	    					PersonalService ps = PersonalServiceImpl.getInstance();
	    					// A null result is taken as success and replaced by a success message;
	    					// any other string is shown to the user unchanged.
	    					String s=ps.updatePassword(op, np);
	    					
	    					if (s==null){
	    						s="修改成功";
	    					}
	    					final String msg=s;

		    				ins.runOnUiThread(new Runnable() {
		    					public void run() {
		    						popupMessage.setShowDialog(false);
			    					Toast.makeText(ins,msg,Toast.LENGTH_LONG).show();
		    					}
		    				});
	    					
	    				}
	    			}.start();
	            	
	            	// The dialog closes as soon as the thread starts; the result arrives later as
	            	// a toast through ins.
	            	alertDialog.dismiss();
	            }  
	        });
			
		}
		
	};
	
	private View getChangePasswordLayout(ViewGroup parent){
		// A null parent means the view is inflated without being attached to any container.
		return LayoutInflater.from(ins).inflate(R.layout.wkt_settings_change_password, parent);
	}
	
	//意见反馈
	View.OnClickListener settingsFeedback = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(ins, "click_setUp_feedback");
			ToActivity.toFeedback(ins);
		}
	};
	
	//给我评分
	View.OnClickListener settingsStar = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// The score is sent on a background thread, and the thanks toast is shown at once
			// without waiting for the result; max is not used.
			RatingDialog.show(ins, new RatingDialog.RatingListener() {
				@Override
				public void onRating(final int point, int max) {
					
					new Thread(){
						public void run() {
							EvaluateSerImpl.getInstance().evaluate(point);
						}
					}.start();
					Toast.makeText(ins,"已收到您的评分，谢谢",Toast.LENGTH_SHORT).show();
				}
			});
		}
	};
	
	//关于软件
	View.OnClickListener settingsAbout = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ins, VersionActivity.class);
			ins.startActivity(intent);
		}
	};
	
	//版本更新
	View.OnClickListener settingsVersion = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A new Updater is made on every click, and checkAndUpdate is called only when
			// isRunning reports false.
			Updater um = new Updater(ins);
			MobclickAgent.onEvent(ins, "click_setUp_newVersion");
			if(!um.isRunning()){
				um.checkAndUpdate();
			}
		}
	};
	
	//注销
	View.OnClickListener settingsLogout = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The negative button's handler is empty, so it only closes the dialog; only the
			// positive button leads to exit().
			Dialog alertDialog = new AlertDialog.Builder(ins)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle("注销账户？")
			.setMessage("注销会清空所以用户数据，是否继续？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	            public void onClick(DialogInterface dialog, int which) {  
	            	exit();
	            }  
	        })
	        .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	            public void onClick(DialogInterface dialog, int which) {  
	            }  
	        })
			.create();
			alertDialog.show();
		}

	};
	
	/**
	 * Steps run in a fixed order: log the event, pause all downloads, clear both stored data
	 * holders, take the files directory, clean application data, delete that directory, and
	 * finally call StuApp.exit.
	 */
	void exit(){
		MobclickAgent.onEvent(ins, "click_quit");
		
		DownloadServiceImpl.pauseAll();
		
		StuApp.getBaseDataHolder().clearShaed();
		StuApp.getUserDataHolder().clearShaed();
		
		File file = StorageUtil.getFilesDir(this);
		DataCleanManager.cleanApplicationData(this);
		DataCleanManager.delDir(file);
		
		StuApp.exit();
	}
}
