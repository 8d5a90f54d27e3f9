/*
 * Tests the match list and the match screen's navigation against a local game server. It loads
 * matches into the database, opens a row, steps with Next to the last upcoming match, meets the
 * More Matches dialog past the end, and steps back. It also checks a list screen stopped before
 * its load finishes, and the options menus of three screens.
 */
package com.obrarel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrarel.android.utils.HttpUtils;
import com.obrarel.android.utils.Match;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The match list, Next and Previous, and the options menus.
 */
public class BrowseMatchesTest extends AppTest {

	@Test
	public void matchListNextAndPrevious() throws Exception {
		startServer();
		// Filling the database first lets the list screen read the matches without going through
		// the splash.
		HttpUtils.getList(app, HttpUtils.FLAG_MATCH_LIST, HttpUtils.URI_MATCH_LIST);
		final MatchListActivity list = Robolectric.buildActivity(MatchListActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getListAdapter() != null;
			}
		});
		ListView listView = list.getListView();
		ListAdapter adapter = listView.getAdapter();
		assertEquals(3, adapter.getCount());
		// Position 1 is expected to hold match 1 from DATA, whose teams make up the row title.
		View row = adapter.getView(1, null, listView);
		assertEquals("India vs Australia", ((TextView) row.findViewById(R.id.name)).getText().toString());
		// Clicking the row should start the match screen with the match as a parcelable extra; its
		// id is compared as text.
		listView.performItemClick(row, 1, 1);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals("1", ((Match) open.getParcelableExtra("match")).getId());

		SelectedMatchActivity match = PlayMatchTest.open(open);
		// Next moves to the following upcoming match and reloads its questions, and
		// waitForQuestions blocks until that load ends.
		match.findViewById(R.id.btn_next).performClick();
		waitForQuestions(match);
		assertEquals("South Africa vs New Zealand", ((TextView) match.findViewById(R.id.title)).getText().toString());

		// From the last upcoming match, Next does not move: it opens the More Matches dialog and
		// hides itself.
		match.findViewById(R.id.btn_next).performClick();
		AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("More Matches", shadowOf(more).getTitle());
		assertEquals(View.GONE, match.findViewById(R.id.btn_next).getVisibility());

		match.findViewById(R.id.btn_previous).performClick();
		waitForQuestions(match);
		assertEquals("India vs Australia", ((TextView) match.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, match.findViewById(R.id.btn_next).getVisibility());
	}

	@Test
	public void leavingWhileTheListLoads() throws Exception {
		// Holding the AsyncTask executor paused lets the screen be paused and stopped before its
		// load runs. Running the executor afterwards and idling then delivers the result to a
		// stopped screen, which must still set its adapter.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<MatchListActivity> controller = Robolectric.buildActivity(MatchListActivity.class).setup();
		controller.pause().stop();
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(controller.get().getListAdapter());
	}

	@Test
	public void menusOpenTheirScreens() throws Exception {
		startServer();
		assertMenu(Robolectric.buildActivity(MyScoreActivity.class).setup().get(), MatchListActivity.class, AddFriendsActivity.class);
		assertMenu(Robolectric.buildActivity(AddFriendsActivity.class).setup().get(), MatchListActivity.class, MyScoreActivity.class);
		// A null match extra checks that the match screen builds its menu even without a match.
		Intent open = new Intent(app, SelectedMatchActivity.class).putExtra("match", (Match) null);
		assertMenu(Robolectric.buildActivity(SelectedMatchActivity.class, open).setup().get(),
				MatchListActivity.class, MyScoreActivity.class, AddFriendsActivity.class);
	}

	private static void assertMenu(Activity activity, Class<?>... opened) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// The menu must hold exactly the listed items, in order, and selecting item i must start
		// opened[i].
		assertEquals(opened.length, menu.size());
		for (int i = 0; i < opened.length; i++) {
			activity.onOptionsItemSelected(menu.getItem(i));
			// Each selection's intent is taken off the queue, so the next pass reads only its own.
			assertEquals(opened[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	private static void waitForQuestions(final SelectedMatchActivity match) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The questions count as loaded once the screen's progress dialog no longer shows.
				return !match.pd.isShowing();
			}
		});
	}
}
