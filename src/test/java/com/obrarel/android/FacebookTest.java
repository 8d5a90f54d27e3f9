/*
 * Runs the Facebook sign-in on the login options screen with canned Graph answers, then checks
 * what was saved and posted to the game server. The second test reuses that session on the
 * add-friends screen, chooses friends in the sectioned chooser, and stores and invites them. It
 * then checks the stored list and that the screen's listener was removed. A small local HTTP
 * server serves one friend's profile picture for the image loader.
 */
package com.obrarel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.obrarel.android.utils.Codec;
import com.obrarel.android.utils.DBAdapter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Signing in with Facebook, then inviting Facebook friends on the same session.
 */
public class FacebookTest extends AppTest {

	@Test
	public void facebookSignInRegistersAndLogsIn() throws Exception {
		startServer();
		String token = signIn();
		// Sign-in must end with RESULT_OK and store the account email as the username. It must
		// also post both the new user and the Facebook id together with the saved token.
		assertEquals(Activity.RESULT_OK, shadowOf(lastOptions).getResultCode());
		assertTrue(prefs().getBoolean("isLoggedin", false));
		assertEquals("dev@example.com", prefs().getString("username", null));
		assertTrue(server.posted("addNewUserByAPI").get(0).contains("\"email\": \"dev@example.com\""));
		String fbId = server.posted("addFbID").get(0);
		assertTrue(fbId, fbId.contains("\"fb_user_id\": \"1001\"") && fbId.contains(token)
				&& fbId.contains("\"user\": \"dev@example.com\""));
	}

	@Test
	public void facebookFriendsAreChosenStoredAndInvited() throws Exception {
		startServer();
		String token = signIn();
		// Four friends are listed out of alphabetical order, and one has an id too large for an
		// int. The chooser is expected to sort them into lettered sections.
		AsyncFacebookRunner.GRAPH_ANSWERS.put("me/friends", ("{'data': [{'id': '100000000000103', 'name': 'Zed Quinn'},"
				+ " {'id': '101', 'name': 'Alan Brown'}, {'id': '102', 'name': 'Amy Chen'}, {'id': '104', 'name': 'Bob Dale'}]}").replace('\'', '"'));
		ActivityController<AddFriendsActivity> controller = Robolectric.buildActivity(AddFriendsActivity.class).setup();
		AddFriendsActivity add = controller.get();
		// The gallery of stored friends stays hidden while none are stored.
		assertEquals(View.GONE, add.findViewById(R.id.gallery).getVisibility());

		add.findViewById(R.id.btn_facebook).performClick();
		Intent chooser = waitForStart(add);
		assertEquals(DialogActivity.class.getName(), chooser.getComponent().getClassName());
		// The session the login options screen saved is the one used here.
		assertEquals(2, server.posted("addFbID").size());
		assertTrue(server.posted("addFbID").get(1).contains(token));
		// The friend list reaches the server as text with name and facebook_id elements for each
		// friend.
		String sent = server.posted("addFriends").get(0);
		assertTrue(sent, sent.contains("<name>Zed Quinn</name>") && sent.contains("<facebook_id>101</facebook_id>"));

		// Only Amy Chen's picture is served; Zed Quinn's load fails.
		final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/gold_medal.png"));
		pictures = HttpServer.create(new InetSocketAddress("127.0.0.2", 80), 0);
		pictures.createContext("/102/picture", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// Sending the file's exact length tells the client where the body ends, and close
				// finishes the exchange.
				exchange.sendResponseHeaders(200, png.length);
				exchange.getResponseBody().write(png);
				exchange.close();
			}
		});
		pictures.start();
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, chooser).setup().get();
		ListView list = dialog.getListView();
		final ListAdapter sections = list.getAdapter();
		// Seven rows means three letter headers plus four friends. Row 2 is the second A friend
		// (id 102), row 3 is the B header, and row 6 is the friend with the large id.
		assertEquals(7, sections.getCount());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends when ImageLoader has copied the served picture into row 2's item,
				// through the tag on that row's image view.
				return ((IconListItem) sections.getItem(2)).getPic() != null;
			}
		});
		assertEquals("B", ((TextView) sections.getView(3, null, list)).getText().toString());
		View amyRow = sections.getView(2, null, list);
		// Clicking rows 2 and 6 checks the friend with id 102 and the friend with the large id.
		list.performItemClick(amyRow, 2, 2);
		list.performItemClick(sections.getView(6, null, list), 6, 6);
		// Amy's row view, reused for Alan Brown, shows him unchecked.
		assertFalse(((CheckBox) sections.getView(1, amyRow, list).findViewById(R.id.checkbox)).isChecked());
		dialog.findViewById(R.id.ok).performClick();
		assertTrue(dialog.isFinishing());
		Intent chosen = shadowOf(dialog).getResultIntent();
		ArrayList<IconListItem> friends = chosen.getParcelableArrayListExtra("fbFriends");
		// Only the two checked friends come back in the result.
		assertEquals(2, friends.size());
		DBAdapter dba = new DBAdapter(app);
		// The chooser has already stored both chosen ids, joined by commas with 102 first.
		assertEquals("102,100000000000103", dba.getAllFbIds());
		dba.closeDB();

		// Handing the chooser's result back to the add-friends screen starts the invite post,
		// which runs in the background; hence the wait.
		shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, chosen);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !server.posted("inviteFriends").isEmpty();
			}
		});
		assertTrue(server.posted("inviteFriends").get(0).contains("\"friend_ids\": \"102,100000000000103\""));

		// Restarting the screen reloads the stored friends as four rows: an A header, the friend
		// with id 102, a Z header and the friend with the large id.
		controller.pause().stop().restart().start().resume();
		ListView stored = add.getListView();
		assertEquals(4, stored.getAdapter().getCount());
		assertEquals("A", ((TextView) stored.getAdapter().getView(0, null, stored)).getText().toString());
		View amy = stored.getAdapter().getView(1, null, stored);
		assertEquals("Amy Chen", ((TextView) amy.findViewById(R.id.name)).getText().toString());
		// The friend whose picture loaded keeps that picture, while the other still shows the
		// contact_picture default.
		assertNotEquals(R.drawable.contact_picture, shadowOf(((ImageView) amy.findViewById(R.id.pic)).getDrawable()).getCreatedFromResId());
		View zed = stored.getAdapter().getView(3, null, stored);
		// The large id comes back intact as a long, which an int could not hold.
		assertEquals(100000000000103L, ((AdFrListItem) stored.getAdapter().getItem(3)).getId());
		assertEquals(R.drawable.contact_picture, shadowOf(((ImageView) zed.findViewById(R.id.pic)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, add.findViewById(R.id.gallery).getVisibility());

		// Once destroyed, the screen no longer answers sign-ins.
		controller.pause().stop().destroy();
		// No listener left in SessionEvents may be the screen's auth listener, so destroying the
		// screen must have removed it.
		for (Object listener : authListeners()) assertFalse(listener instanceof AddFriendsActivity.FBAuthListener);
	}

	/**
	 * signIn sets this so a test can inspect the options screen's result afterwards.
	 */
	private LoginOptionsActivity lastOptions;
	/**
	 * Only the friends test creates this server; stopPictures stops it at once after each test.
	 */
	private HttpServer pictures;

	@After
	public void stopPictures() {
		if (pictures != null) pictures.stop(0);
	}

	/**
	 * Signs in with Facebook on the login options screen and returns the token it saved.
	 */
	private String signIn() throws Exception {
		// This is the canned Graph answer for "me". Single quotes are swapped for double quotes so
		// it parses as JSON.
		AsyncFacebookRunner.GRAPH_ANSWERS.put("me", ("{'id': '1001', 'name': 'Dev Rao', 'first_name': 'Dev',"
				+ " 'last_name': 'Rao', 'link': 'http://facebook.example/dev', 'gender': 'male', 'locale': 'en_US',"
				+ " 'email': 'dev@example.com'}").replace('\'', '"'));
		final LoginOptionsActivity options = Robolectric.buildActivity(LoginOptionsActivity.class).setup().get();
		options.findViewById(R.id.btn_fb).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The options screen finishing marks the end of the sign-in flow.
				return options.isFinishing();
			}
		});
		lastOptions = options;
		// The token is saved encrypted under "ak" with the same key string SessionStore uses, so
		// decrypting it here gives the token the later posts should carry.
		return Codec.decrypt("YOUR_ENCRYPTION_KEY", prefs().getString("ak", null));
	}
}
