/*
 * Builds a notification whose text comes from the intent's "alarm_message" extra and whose tap
 * opens DestroyActivity, then posts it.
 */
package com.fp.iDestroy;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the daily gift alarm that DestroyActivity.setAlarm sets, and posts a notification that
 * opens the game.
 */
public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		PendingIntent openGame = PendingIntent.getActivity(context, 0, new Intent(context, DestroyActivity.class), 0);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.star_on)
				.setContentTitle("iDestroy")
				.setContentText(intent.getStringExtra("alarm_message"))
				.setContentIntent(openGame)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 makes a later gift notification replace one still shown, and auto-cancel
		// removes it once tapped.
		manager.notify(1, notification);
	}
}
