/*
 * When the alarm fires, builds a notification titled with the app's label and icon and carrying
 * the intent's "Msg" text, then posts it. Tapping it opens the app's launch activity and dismisses
 * the notification.
 */
package com.nortera.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

// LocalPushSend's alarm: shows its message as a notification that opens the app
public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		PackageManager pm = context.getPackageManager();
		ApplicationInfo info = context.getApplicationInfo();
		Intent launch = pm.getLaunchIntentForPackage(context.getPackageName());

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(info.icon)
				.setContentTitle(pm.getApplicationLabel(info))
				.setContentText(intent.getStringExtra("Msg"))
				.setContentIntent(PendingIntent.getActivity(context, 0, launch, 0))
				.setAutoCancel(true)
				.build();

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The intent's action is the notification tag and the id is always 0, so a later alarm
		// with the same action replaces the shown notification, while different actions stack.
		nm.notify(intent.getAction(), 0, notification);
	}
}
