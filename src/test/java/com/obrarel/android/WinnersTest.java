/*
 * Tests the winners list of an ended match: two users' answers are posted for match 2, the match
 * list is fetched, and SelectedMatchActivity is opened on the latest match. Once its list adapter
 * appears, the bottom bar must be hidden. The rows must rank Asha first with gold and Ben second
 * with silver.
 */
package com.obrarel.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrarel.android.utils.DBAdapter;
import com.obrarel.android.utils.HttpUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * An ended match lists its winners with their medals.
 */
public class WinnersTest extends AppTest {

	@Test
	public void endedMatchListsWinnersWithMedals() throws Exception {
		startServer();
		// Answers are posted before the list is fetched and the screen opened, so the server holds
		// them before anything is read.
		answerEndedMatch();
		HttpUtils.getList(app, HttpUtils.FLAG_MATCH_LIST, HttpUtils.URI_MATCH_LIST);
		DBAdapter dba = new DBAdapter(app);
		Intent open = new Intent(app, SelectedMatchActivity.class).putExtra("match", dba.getLatestMatch(System.currentTimeMillis(), 2));
		dba.closeDB();

		final SelectedMatchActivity match = Robolectric.buildActivity(SelectedMatchActivity.class, open).setup().get();
		// waitFor polls this until the list has an adapter, since the rows are not there when
		// setup() returns.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return match.getListView().getAdapter() != null;
			}
		});
		assertEquals(View.GONE, match.findViewById(R.id.bottom_bar).getVisibility());
		ListView list = match.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertWinner(list, 0, R.drawable.gold_medal, "Asha", "2 points");
		// Ben's single right answer gives 1 point, and the label reads "1 points" with no singular
		// form.
		assertWinner(list, 1, R.drawable.silver_medal, "Ben", "1 points");
	}

	/**
	 * Asha answers both questions of the ended match right, Ben one.
	 */
	static void answerEndedMatch() throws Exception {
		GameServer.send("POST", "postAnswers", "asha@example.com", "secret1", "<answers>"
				+ "<answer><id></id><question_id>21</question_id><a_team_code>ENG</a_team_code><match_id>2</match_id></answer>"
				+ "<answer><id></id><question_id>22</question_id><a_int>7</a_int><match_id>2</match_id></answer></answers>");
		// Ben differs from Asha only on question 21, where PAK instead of ENG costs him a point.
		GameServer.send("POST", "postAnswers", "ben@example.com", "se&cret=2", "<answers>"
				+ "<answer><id></id><question_id>21</question_id><a_team_code>PAK</a_team_code><match_id>2</match_id></answer>"
				+ "<answer><id></id><question_id>22</question_id><a_int>7</a_int><match_id>2</match_id></answer></answers>");
	}

	private static void assertWinner(ListView list, int position, int medal, String name, String points) {
		// A null convertView makes the adapter build a fresh row; getCreatedFromResId gives the
		// drawable's resource id to compare with the medal.
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(medal, shadowOf(((ImageView) row.findViewById(R.id.medal)).getDrawable()).getCreatedFromResId());
		assertEquals(name, ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals(points, ((TextView) row.findViewById(R.id.score)).getText().toString());
	}
}
