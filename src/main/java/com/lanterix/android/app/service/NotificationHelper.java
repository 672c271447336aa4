/*
 * Builds status-bar notifications whose tap sends a broadcast, and posts them through the system
 * NotificationManager. One shared instance holds the context and the manager. The first call to
 * instance creates it. createNotification copies the caller's extras and a message type into a
 * broadcast Intent, wraps it in a PendingIntent and picks the alert style from ledChannlel.
 * showNotinfication then posts the built Notification under an id the caller chooses.
 */
package com.lanterix.android.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.lanterix.android.R;

import java.util.Random;

public class NotificationHelper {

	private static NotificationHelper instance;
	private Context mContext;

	public NotificationManager getNotificationManager() {
		return notificationManager;
	}

	private NotificationManager notificationManager;

	private NotificationHelper(Context context) {
		mContext = context;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

	}

	/**
	 * Only the context from the first call is kept; later calls return the same object and ignore
	 * their argument.
	 */
	public static NotificationHelper instance(Context context) {
		if (instance == null)
			instance = new NotificationHelper(context);
		return instance;
	}

	/**
	 * 创建一个通知
	 * 
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 * @param ledChannlel
	 *            灯
	 * @param msgType
	 *            消息类型
	 * @param extra
	 *            附加数据
	 * @return 新建一个通知的消息
	 */
	public Notification createNotification(String title, String content,
			int ledChannlel, int msgType, Bundle extra) {
		// Passes true for voice, vibrate and statusBarStyle, so ledChannlel alone decides the
		// alert style built below.
		return createNotification(title, content, true, true, ledChannlel,
				true, msgType, extra);
	}

	/**
	 * 创建一个通知
	 * 
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 * @param voice
	 *            声音
	 * @param vibrate
	 *            震动
	 * @param ledChannlel
	 *            灯
	 * @param statusBarStyle
	 *            是否前端显示
	 * @param msgType
	 *            消息类型
	 * @param extra
	 *            附加数据
	 * @return 新建一个通知的消息
	 */
	private Notification createNotification(String title, String content,
			boolean voice, boolean vibrate, int ledChannlel,
			boolean statusBarStyle, int msgType, Bundle extra) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		builder.setContentText(content);
		builder.setContentTitle(title);
		builder.setSmallIcon(R.drawable.ic_launcher);

		Intent intent = new Intent();
		if (extra != null) {
			intent.putExtras(extra);// 把bundle对象assign给Intent
		}
		// This is written after putExtras, so it replaces any "t" key already in extra.
		intent.putExtra("t", msgType);// 消息类型
		intent.setAction("com.lanterix.android.NOTIFICATION_CLICK");
		Random random = new Random();
		// A random request code on each call makes each PendingIntent usually distinct. With flags
		// 0, an exact match on action and request code would return the existing PendingIntent and
		// keep its old extras.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
				random.nextInt(), intent, 0);

		builder.setContentIntent(pendingIntent);

		// 类型1：绿灯闪烁、声音和震动，常驻通知栏；其他类型只用默认灯光
		if (ledChannlel == 1) {
			// LED on for 300 ms, then off for 2500 ms, repeating.
			builder.setLights(Color.GREEN, 300, 2500);
			builder.setDefaults(Notification.DEFAULT_SOUND
					| Notification.DEFAULT_VIBRATE);
			builder.setOngoing(true);
		} else {
			builder.setDefaults(Notification.DEFAULT_LIGHTS);
		}
		builder.setAutoCancel(true);
		return builder.build();
	}

	public void showNotinfication(int notify_id,
			final Notification notification) {
		notificationManager.notify(notify_id, notification);
	}

}
