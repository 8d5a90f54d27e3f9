package com.obrarel.android.appwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.flurry.android.FlurryAgent;

/**
 * Widget entry point; it only schedules work and hands the actual refresh to UpdateService.
 */
public class QCWidgetProvider extends AppWidgetProvider {

	private static final String TAG = "CMWIDGET";
	
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// The actual update is done in UpdateService
		context.startService(new Intent(context, UpdateService.class));
	}

	
	@Override
	public void onEnabled(Context context) {
		// The analytics session is opened and closed within this call, around the one event it
		// records.
		FlurryAgent.onStartSession(context,
				"YOUR_FLURRY_API_KEY");
		FlurryAgent.onEvent("App Widget added");
		// Schedule a repeating update every minute, then update immediately
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Alarm broadcasts this action every minute; onReceive takes it and starts the refresh.
		Intent i = new Intent("com.obrarel.android.action.alarm");
		// Request code 0 and flags 0 give the same PendingIntent for the same action, so a second
		// enable reuses it instead of adding another alarm.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		// First fire one minute from now, then every 60000 ms; RTC_WAKEUP wakes the device for
		// each one.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
				+ 1 * 60 * 1000, 1 * 60 * 1000, pi);
		// Refresh right away so the widget does not sit empty until the first alarm.
		context.startService(new Intent(context, UpdateService.class));

		FlurryAgent.onEndSession(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.obrarel.android.action.alarm".equals(intent.getAction())) {
			context.startService(new Intent(context, UpdateService.class));
		} else {
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onDisabled(Context context) {
		FlurryAgent.onEvent("App Widget removed");
		// The last widget is gone: stop the repeating refresh alarm set in onEnabled.
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(PendingIntent.getBroadcast(context, 0, new Intent("com.obrarel.android.action.alarm"), 0));
	}
}
