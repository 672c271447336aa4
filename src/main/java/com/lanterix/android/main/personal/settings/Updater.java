/*
 * Checks the server for a newer app build and offers to download it. The constructor reads the
 * installed versionCode; if that lookup fails, the value stays -1 and checkUpdate returns false
 * without a request. checkAndUpdate queues runr on a single-thread executor, so checks run one at
 * a time. runr calls checkUpdate, then posts either a dialog with the update description or an
 * "already latest" toast to the main handler. Choosing download calls downloaApk, which opens the
 * APK URL through an ACTION_VIEW intent.
 */
package com.lanterix.android.main.personal.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanterix.android.R;
import com.lanterix.android.service.settings.UpdateService;
import com.lanterix.android.service.settings.impl.UpdateSerImpl;
import com.lanterix.android.service.settings.model.UpdateInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class Updater {

	private ExecutorService bgRuner = Executors.newSingleThreadExecutor();
	/**
	 * A Handler built without a looper binds to the thread that first loads this class, so that
	 * must be the main thread for the posted dialogs and toasts to work.
	 */
	private static final Handler mainHandler = new Handler();
	private UpdateService updateSer = UpdateSerImpl.instantiate();
	private int versionCode = -1;
	private Context con;
	private UpdateInfo info;
	Updater(Context con) {
		this.con = con;
		PackageInfo pi;
		try {
			pi = con.getPackageManager().getPackageInfo(con.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
	
	public boolean checkUpdate(){
		boolean re = false;
		if(versionCode!=-1){
			// The result is kept in info so the dialog text and downloaApk later use the same
			// answer.
			info = updateSer.getUpdateInfo(versionCode);
			if(info!=null&&info.isHasUpgrade()){
				re = true;
			}
		}
		return re;
	}
	
	public void downloaApk(){
		// Does nothing until a check has stored info.
		if(info==null) return;
		String url = info.getApkUrl();
		if(url==null||url.trim().length()==0){
			Toast.makeText(con, "更新地址异常", Toast.LENGTH_SHORT).show();
			return;
		}
		if(!url.startsWith("http")){
			url = "http://"+url;
		}
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try{
			con.startActivity(i);
		}catch (Throwable e) {
			 Toast.makeText(con,"下载失败", Toast.LENGTH_SHORT).show();
		}
	}
	public void checkAndUpdate() {
		bgRuner.execute(runr);
	}
	
	/**
	 * Volatile because runr writes it on the executor thread while isRunning may be called
	 * elsewhere. It turns false once the dialog or toast is posted, not when the user responds.
	 */
	private volatile boolean running = false;
	
	public boolean isRunning(){
		return running;
	}
	private Runnable runr = new Runnable() {

		@Override
		public void run() {
			running = true;
			if (checkUpdate()) {
				showDlg();	
			} else {
				mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(con, "您已经安装最新版本", Toast.LENGTH_SHORT).show();					
					}
				});
			}
			running = false;
		}
		
		private DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					downloaApk();
				}
			}
		};
		
		private void showDlg() {
			mainHandler.post(new Runnable() {
				
				@Override
				public void run() {
					AlertDialog dlg = new AlertDialog.Builder(con).setIcon(android.R.drawable.ic_dialog_info).setTitle("更新内容").setPositiveButton("下载", onClick).setNegativeButton("取消", onClick).create();
					// Replaces the dialog body with the inflated description view, with no padding
					// around it.
					dlg.setView(createView(null), 0, 0, 0, 0);
					dlg.show();
				}
			});
		}
		
		private View createView(ViewGroup parent){
			View v = LayoutInflater.from(con).inflate(R.layout.wkt_version_msg, parent, false);
			TextView tv = (TextView) v.findViewById(R.id.msg_tv);
			// info is non-null here because showDlg runs only after checkUpdate returned true,
			// which requires a non-null info.
			tv.setText(info.getDescription());
			return v;
		}
	};

}
