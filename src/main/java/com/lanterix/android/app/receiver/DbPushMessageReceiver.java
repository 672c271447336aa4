/*
 * Handles broadcasts from the Baidu push service and from the app's own notification-click action,
 * branching on the intent action. A MESSAGE broadcast is parsed as JSON into a title, body, type t
 * and param. A type-10 message is forwarded to an open private-letter screen; otherwise it is
 * shown through NotificationHelper. A RECEIVE broadcast stores the push user and channel IDs in
 * StuApp's data holder and passes them to LoginService.pushRegist on a background thread. A click
 * broadcast opens the home page and then a screen chosen by the t and param extras.
 */
package com.lanterix.android.app.receiver;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.lanterix.android.app.StuApp;
import com.lanterix.android.app.service.NotificationHelper;
import com.lanterix.android.main.personal.message.pervateletter.PrivateLetterDetailedListActivity;
import com.lanterix.android.main.personal.message.PersonalMessageActivity;
import com.lanterix.android.service.landing.LoginService;
import com.lanterix.android.service.landing.impl.LoginServiceImpl;
import com.lanterix.android.to.ToActivity;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DbPushMessageReceiver extends BroadcastReceiver {
	public static final String TAG = DbPushMessageReceiver.class.getSimpleName();
	public static final String MESSAGE_KEY_WKT_T = "t";
	AlertDialog.Builder builder;

	private LoginService loginService = new LoginServiceImpl();

	/**
	 * The expected payload shape is
	 * {"aps":{"alert":{"body":..,"title":..}},"wkt":{"t":int,"param":string}}.
	 */
	final String MESSAGE_KEY_APS = "aps";
	final String MESSAGE_KEY_ALERT = "alert";
	final String MESSAGE_KEY_ALERT_BODY = "body";
	final String MESSAGE_KEY_ALERT_TITLE = "title";
	final String MESSAGE_KEY_WKT = "wkt";
	final String MESSAGE_KEY_WKT_PARAM = "param";

	@Override
	public void onReceive(final Context context, Intent intent) {
		/*
		 * 百度推送消息接收广播类
		 */

		Log.v(TAG, ">>> Receive intent: \r\n" + intent);
		if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {

			String message = intent.getExtras().getString("message_string");
			if (message == null || message.length() == 0) {
				return;
			}
			String content = null;
			String title = null;
			String param = null;
			int t = 0;
			// If any of these keys is missing or has the wrong type, a JSONException is thrown and
			// the message is dropped without any notification.
			try {
				JSONObject reader = new JSONObject(message);
				// 获取推送消息内容
				JSONObject APS = reader.getJSONObject(MESSAGE_KEY_APS);
				JSONObject APS_ALERT = APS.getJSONObject(MESSAGE_KEY_ALERT);
				JSONObject wkt = reader.getJSONObject(MESSAGE_KEY_WKT);
				content = APS_ALERT.getString(MESSAGE_KEY_ALERT_BODY);
				title = APS_ALERT.getString(MESSAGE_KEY_ALERT_TITLE);
				t = wkt.getInt(MESSAGE_KEY_WKT_T);
				param = wkt.getString(MESSAGE_KEY_WKT_PARAM);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			// autoCancel is 1 only for types 1, 4, 5 and 10; every other type passes 0 to
			// createNotification.
			int autoCancel = 0;
			switch (t) {
			case 1:
				autoCancel = 1;
				break;
			case 4:
				autoCancel = 1;
				break;
			case 5:
				autoCancel = 1;
				break;
			case 10:
				autoCancel = 1;
				break;
			default:
				break;
			}

      //私信特殊处理
      if(t==10){
        try {
          ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
          ActivityManager.RunningTaskInfo topTask = am.getRunningTasks(1).get(0);
          if(topTask.topActivity.getClassName().equals(PrivateLetterDetailedListActivity.class.getName())){
            Intent intent1 = new Intent("com.lanterix.android.MSG");
            intent1.putExtra("userId",Integer.parseInt(param));
            intent1.putExtra("title",title);
            intent1.putExtra("content",content);
            context.sendBroadcast(intent1);
            return;
          }else if(topTask.topActivity.getClassName().equals(PersonalMessageActivity.class.getName())){
            Intent intent1 = new Intent("com.lanterix.android.GroupMSG");
            intent1.putExtra("userId",Integer.parseInt(param));
            context.sendBroadcast(intent1);
            return;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

			try {
				NotificationHelper notifcationHelper = NotificationHelper.instance(context);
				Random random = new Random();
				// 传递参数
				Bundle bundle = new Bundle();
				bundle.putString("param", param);
				Notification notification;
				// 私信使用固定通知编号，合并消息
        if (t == 10) {
          notification = notifcationHelper.createNotification(title, content, autoCancel, t, bundle);
          notifcationHelper.showNotinfication(t, notification);
        }else {
          notification = notifcationHelper.createNotification(title, content, autoCancel, t, bundle);
          notifcationHelper.showNotinfication(random.nextInt(), notification);

        }
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
			// The byte extra is decoded with the platform default charset; the JSON is expected to
			// contain response_params.user_id and response_params.channel_id.
			String jsoninfo = new String(intent.getByteArrayExtra("content"));
			JSONObject jsonobject = null;
			try {
				jsonobject = new JSONObject(jsoninfo);

				StuApp.getBaseDataHolder()
						.setDbUserId(jsonobject.getJSONObject("response_params").getString("user_id"));
				StuApp.getBaseDataHolder()
						.setDbChannelId(jsonobject.getJSONObject("response_params").getString("channel_id"));
				// Registration runs off the main thread and reads back the values just stored in
				// the holder.
				new Thread() {
					@Override
					public void run() {
						String userId = StuApp.getBaseDataHolder().getDbUserId();
						String channelId = StuApp.getBaseDataHolder().getDbChannelId();
						loginService.pushRegist(userId, channelId);
					}
				}.start();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
			// stub

		} else if (intent.getAction().equals("com.lanterix.android.NOTIFICATION_CLICK")) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				int t = bundle.getInt("t");
				String param = bundle.getString("param");
        // Every click opens the home page first; t then decides whether an extra screen follows.
        // For type 2, param is a course id; for type 10, param is a user id. Types 1 and 3 to 9
        // add nothing. A param that fails to parse leaves the id at 0.
        ToActivity.homePageFromPush(context, 0);
				switch (t) {
				case 1:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
					break;
				case 2:
					int courseId = 0;
					try{
						courseId = Integer.parseInt(param);
					}catch(Exception e){
						e.printStackTrace();
					}
					ToActivity.courseTeam(context, courseId);
					break;
				case 10:
					int uid = 0;
					try {
						uid = Integer.parseInt(param);
					} catch (Exception e) {
						e.printStackTrace();
					}
					ToActivity.PrivateLetterDetailedList(context,uid);
					break;
				default:
					ToActivity.homePageFromPush(context, 0);
					break;
				}
				Handler mHandler = new Handler(context.getMainLooper());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		}
	}

}
