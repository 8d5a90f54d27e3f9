/*
 * Tests the widget's refresh cycle end to end: the match list is fetched, a widget is placed and
 * the provider enabled, then its repeating alarm is fired and the UpdateService it starts runs
 * until it stops itself. The widget's views, its click target and the removal of the alarm on
 * disable are checked last. The order of steps matters, because Robolectric queues started
 * services and activities and each getNext call removes one from its queue.
 */
package com.obrarel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrarel.android.appwidget.QCWidgetProvider;
import com.obrarel.android.appwidget.UpdateService;
import com.obrarel.android.utils.HttpUtils;
import com.obrarel.android.utils.Match;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The live score widget, refreshed by its alarm.
 */
public class WidgetTest extends AppTest {

	@Test
	public void alarmRefreshesThePlacedWidget() throws Exception {
		startServer();
		HttpUtils.getList(app, HttpUtils.FLAG_MATCH_LIST, HttpUtils.URI_MATCH_LIST);
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int widget = shadowOf(manager).createWidget(QCWidgetProvider.class, R.layout.widget_provider);
		new QCWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		while (shadowOf(app).getNextStartedService() != null);

		// The loop above empties the started-service queue, so the service read after the alarm
		// fires is the alarm's own.
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Peeking leaves the alarm scheduled; the same peek returns null at the end only once
		// disabling has cancelled it.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// 60000 ms, so the widget refreshes once a minute.
		assertEquals(60000, alarm.getIntervalMs());
		alarm.operation.send();
		// Idling the main looper runs whatever the alarm's send posted, so the started service is
		// queued before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent refresh = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), refresh.getComponent().getClassName());
		final UpdateService service = Robolectric.buildService(UpdateService.class, refresh).create().startCommand(0, 1).get();
		// The refresh runs on the service's worker thread, which stops the service when done.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(service).isStoppedBySelf();
			}
		});

		View view = shadowOf(manager).getViewFor(widget);
		assertEquals("England vs Pakistan", text(view, R.id.current));
		assertEquals("287/6", text(view, R.id.score));
		assertEquals("254/10", text(view, R.id.score2));
		assertEquals("47.2 overs", text(view, R.id.overs2));
		assertEquals("England won by 33 runs", text(view, R.id.ps));
		assertNotNull(((ImageView) view.findViewById(R.id.flag1)).getDrawable());

		// The click fires the pending intent set on the root view, which Robolectric records as a
		// started activity.
		view.findViewById(R.id.root).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(SelectedMatchActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("India", ((Match) open.getParcelableExtra("match")).getTeam1Name());

		// Removing the last widget stops the alarm.
		new QCWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
