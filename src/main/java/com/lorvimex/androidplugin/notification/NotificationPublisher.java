/*
 * Receives a broadcast carrying a prebuilt Notification and posts it through the system
 * NotificationManager, using the id from the intent, or 0 when that extra is absent. The public
 * key constants are the extra names the sender must use.
 */
package com.lorvimex.androidplugin.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationPublisher extends BroadcastReceiver {
public static String NOTIFICATION = "notification";
public static String NOTIFICATION_ID = "notification-id"; 
public static String NOTIFICATION_REQUEST_CODE = "aup_request_code";
public static String IS_DEBUG = "notification-debug";

private final  String  tag  = "NotificationPublisher"; 


public final String TAG  = "[NotificationPublisher]";


	@Override
	public void onReceive(Context context, Intent intent) {
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		final Notification notification = intent.getParcelableExtra(NOTIFICATION);

		int isDebug = intent.getIntExtra(IS_DEBUG, 0);
		int id = intent.getIntExtra(NOTIFICATION_ID, 0);
		
		int requestCode = intent.getExtras().getInt(NOTIFICATION_REQUEST_CODE);
		// Nothing is posted when the service or the notification extra is missing; posting again
		// with an existing id replaces that notification.
		if(notificationManager != null && notification != null) {
			 notificationManager.notify(id , notification);
		}
	}

}
