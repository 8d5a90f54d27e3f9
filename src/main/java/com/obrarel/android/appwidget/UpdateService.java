/*
 * Refreshes every home-screen widget of QCWidgetProvider with the latest match. QCWidgetProvider
 * starts this service on widget updates and on its one-minute alarm, and onHandleIntent then runs
 * on the IntentService worker thread and calls updateAppWidget. That method fetches match info
 * through HttpUtils and builds a RemoteViews for each widget id with names, scores, overs and
 * flags. It points the tappable views at one PendingIntent that opens SelectedMatchActivity and
 * pushes the views to the AppWidgetManager. The DBAdapter opened at the start is closed at the end
 * whether or not match info came back.
 */
package com.obrarel.android.appwidget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.obrarel.android.R;
import com.obrarel.android.SelectedMatchActivity;
import com.obrarel.android.utils.DBAdapter;
import com.obrarel.android.utils.HttpUtils;
import com.obrarel.android.utils.Utils;

public class UpdateService extends IntentService {
	public UpdateService() {
		super("UpdateService");// this is going to be the name of your background thread.
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Hands the intent to onHandleIntent, which refreshes on the worker thread; the service
		// stops itself once no intent is left.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The intent's contents are not read, so each start triggers a full refresh of all widgets of
	 * the provider.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		ComponentName me = new ComponentName(this,
				QCWidgetProvider.class);
		AppWidgetManager mgr = AppWidgetManager
				.getInstance(this);
		updateAppWidget(this, mgr, me);

	}
	static void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager, ComponentName comp){
		DBAdapter dba = new DBAdapter(context);
		CurrentMatch latestmatch = HttpUtils.getCurrentMatchInfo(context);
		// When no match info comes back, the widgets are left as they were.
		if(latestmatch != null){
			// Ids of all placed widgets of this provider; with none placed, the loop does nothing.
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(comp);
			for (int appWidgetId : appWidgetIds) {
				RemoteViews views = new RemoteViews(context.getPackageName(),
						R.layout.widget_provider);
				
				Intent rootIntent = new Intent(context,
						SelectedMatchActivity.class);
				// Attaches the match the database returns for the current time and 1 as the
				// activity's "match" extra.
				rootIntent.putExtra("match", dba.getLatestMatch(System.currentTimeMillis(), 1));
				// Casting the current time to int truncates the long, so each update usually gets
				// a different request code, while FLAG_UPDATE_CURRENT replaces the extras if a
				// matching PendingIntent already exists, so a tap carries the newest match.
				PendingIntent rootPendingIntent = PendingIntent.getActivity(
						context, (int) System.currentTimeMillis(), rootIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				
				views.setOnClickPendingIntent(R.id.root, rootPendingIntent);
				views.setOnClickPendingIntent(R.id.vs, rootPendingIntent);
				
				views.setTextViewText(R.id.current, latestmatch.getTeam1name() +" vs "+ latestmatch.getTeam2name());
				
				String score1 = latestmatch.getTeam1runs();
				// Shows the score as runs/wickets, for example runs "145" and wickets "3" give
				// "145/3". With blank runs, the score view keeps its earlier text.
				if (!Utils.isBlank(score1)) {
					views.setTextViewText(R.id.score, score1 + "/"
							+ latestmatch.getTeam1wickets());
					views.setOnClickPendingIntent(R.id.score, rootPendingIntent);
				} 
				
				String score2 = latestmatch.getTeam2runs();
				if (!Utils.isBlank(score2)) {
					views.setTextViewText(R.id.score2, score2 + "/"
							+ latestmatch.getTeam2wickets());
					views.setOnClickPendingIntent(R.id.score2, rootPendingIntent);
				}
				
				views.setImageViewBitmap(R.id.flag1, latestmatch.getTeam1flag());
				views.setOnClickPendingIntent(R.id.flag1, rootPendingIntent);
				views.setImageViewBitmap(R.id.flag2, latestmatch.getTeam2flag());
				views.setOnClickPendingIntent(R.id.flag2, rootPendingIntent);

				String overs1 = latestmatch.getTeam1overs();
				if(!Utils.isBlank(overs1))
					views.setTextViewText(R.id.overs, overs1 + " overs");
				
				String overs2 = latestmatch.getTeam2overs();
				if(!Utils.isBlank(overs2))
					views.setTextViewText(R.id.overs2, overs2 + " overs");
				
				// With neither score set, the ps line shows the start time formatted by
				// Utils.getTime, and the two score views show the team names instead.
				if(Utils.isBlank(score1) && Utils.isBlank(score2)){
					views.setTextViewText(R.id.ps, "Match starts " + Utils.getTime(latestmatch.getStarts_at()));
					views.setTextViewText(R.id.score, latestmatch.getTeam1name());
					views.setTextViewText(R.id.score2, latestmatch.getTeam2name());
				}
				// This runs after the no-score branch, so for an ended match with a non-blank
				// result, the result overwrites the start-time text in ps.
				if(Boolean.parseBoolean(latestmatch.getEnded())){
					if(!Utils.isBlank(latestmatch.getMatch_result()))
						views.setTextViewText(R.id.ps, latestmatch.getMatch_result());
				}
				// Pushes the complete views for this widget, replacing what it showed before.
				appWidgetManager.updateAppWidget(appWidgetId, views);
			}
		}
		dba.closeDB();
	}
	
}
