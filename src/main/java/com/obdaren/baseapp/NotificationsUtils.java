/*
 * Tells whether notifications are enabled for this app; false when there is no notification
 * manager.
 */
package com.obdaren.baseapp;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationsUtils {
	// 通知是否对本应用开启
	public static boolean isNotification(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return manager != null && manager.areNotificationsEnabled();
	}
}
