/*
 * Runs each Facebook command through AndroidApiSdk.sdkCommand and checks the navtiveNotice the
 * engine gets back. The notice code is 200 for share, 201 for self info, 202 and 203 for the
 * friend lists and 204 for invite. The result is 1 for done, -1 for an error and -2 for a cancel.
 * Facebook's screens are activities started for result; the tests answer them by hand with
 * receiveResult after checking the request code. Graph requests reach a local HttpServer through
 * the facebook.graph.url property. That server answers from the graph map by path and logs each
 * request URI. Setup clears the current token, so a command logs in first unless loggedIn sets a
 * token.
 */
package com.pelranor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.pelranor.common.AndroidApiSdk;
import com.pelranor.common.BridgeTest;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.ShadowAndroidApiSdk;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Facebook commands through the bridge, Facebook's screens answered as Android would, the Graph API served here. */
@RunWith(RobolectricTestRunner.class)
public class PookFaceBookTest extends BridgeTest {
	private static final String SELF = "{\"name\":\"Ann\",\"id\":\"1\",\"picture\":{\"data\":{\"url\":\"http://pic.example/1\"}}}";
	private static final String FRIENDS = "{\"data\":[{\"name\":\"Bob\",\"id\":\"2\",\"picture\":{\"data\":{\"url\":\"http://pic.example/2\"}}},"
			+ "{\"name\":\"Cy\",\"id\":\"3\"}]}";
	/**
	 * The second friend has no picture data, so its section has no picture_url line. Sections are
	 * numbered from friend_0 in the order of the data array.
	 */
	private static final String FRIENDS_FILE = "[friend_0]\nname = Bob\nuser_id = 2\npicture_url = http://pic.example/2\n"
			+ "[friend_1]\nname = Cy\nuser_id = 3\n";
	/**
	 * Response bodies keyed by request path, without the query. An absent path gets status 500
	 * with body {}, which GraphRequest reports as a null JSON body, that is, a failed request.
	 */
	private final Map<String, String> graph = new HashMap<String, String>();
	/**
	 * Request URIs with their queries, in arrival order. It is copy-on-write because the server
	 * thread adds entries while the test thread reads them.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private HttpServer server;

	@Before
	public void serveGraph() throws Exception {
		// The current token is static and outlives a test, so it is cleared first. Commands then
		// have to pass the login screen unless loggedIn is called.
		AccessToken.setCurrentAccessToken(null);
		// Port 0 lets the system pick a free port, which is read back below for the property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			String body = graph.get(exchange.getRequestURI().getPath());
			byte[] bytes = (body == null ? "{}" : body).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		System.setProperty("facebook.graph.url", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopGraph() {
		server.stop(0);
		System.clearProperty("facebook.graph.url");
	}

	@Test
	public void selfInfoLogsInFirstThenWritesItsFile() throws Exception {
		graph.put("/me", SELF);
		AndroidApiSdk.sdkCommand("fb_get_sel_info", "", "", "", "");
		Intent login = new Intent().putExtra("access_token", "tok").putExtra("user_id", "1");
		// No token is current, so the command first opens the login screen. Its OK answer carries
		// the token and user id, which LoginManager makes current before /me is requested.
		answer(64206, Activity.RESULT_OK, login);
		assertEquals("[self_info]\nname = Ann\nuser_id = 1\npicture_url = http://pic.example/1\n", dataFile(201));
		// The fields value is URL-encoded (commas become %2C), and access_token is appended after
		// all other parameters.
		assertEquals("/me?fields=id%2Cname%2Cpicture&access_token=tok", requests.get(0));
	}

	@Test
	public void outFriendsAreWrittenToTheirFile() throws Exception {
		graph.put("/me/invitable_friends", FRIENDS);
		loggedIn();
		AndroidApiSdk.sdkCommand("fb_get_outfriends", "", "", "", "");
		assertEquals(FRIENDS_FILE, dataFile(202));
	}

	@Test
	public void gameFriendsAreWrittenToTheirFile() throws Exception {
		graph.put("/me/friends", FRIENDS);
		loggedIn();
		AndroidApiSdk.sdkCommand("fb_get_gamefriends", "", "", "", "");
		assertEquals(FRIENDS_FILE, dataFile(203));
	}

	@Test
	public void shareOpensFacebooksShareScreen() throws Exception {
		loggedIn();
		AndroidApiSdk.sdkCommand("fb_share", "", "", "", "");
		answer(64207, Activity.RESULT_OK, new Intent().putExtra("post_id", "9"));
		assertEquals("navtiveNotice(200,result(1))", awaitCall("navtiveNotice"));
	}

	@Test
	public void inviteSendsAGameRequestToTheFriend() throws Exception {
		loggedIn();
		AndroidApiSdk.sdkCommand("fb_invite_friend", "42", "", "", "");
		IntentForResult request = await(() -> shadowOf(activity).getNextStartedActivityForResult());
		// The request code is not checked here. The command's second argument, 42, becomes the
		// game request's to extra.
		assertEquals("42", request.intent.getStringExtra("to"));
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("request_id", "7"));
		assertEquals("navtiveNotice(204,result(1),invite_userid(42))", awaitCall("navtiveNotice"));
	}

	@Test
	public void loginCancelOrErrorEndsTheCommand() throws Exception {
		AndroidApiSdk.sdkCommand("fb_get_sel_info", "", "", "", "");
		// A cancelled login ends the self-info command with -2 and an empty datafile().
		answer(64206, Activity.RESULT_CANCELED, null);
		assertEquals("navtiveNotice(201,result(-2),datafile())", awaitCall("navtiveNotice"));
		ShadowAndroidApiSdk.calls.clear();
		AndroidApiSdk.sdkCommand("fb_share", "", "", "", "");
		// An error extra counts as failure even with RESULT_OK, so the share waiting behind the
		// login ends with -1. Only the start of the notice is checked.
		answer(64206, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
		assertTrue(awaitCall("navtiveNotice").startsWith("navtiveNotice(200,result(-1)"));
	}

	@Test
	public void graphFailureEndsTheCommandWithAnError() throws Exception {
		loggedIn();
		AndroidApiSdk.sdkCommand("fb_get_sel_info", "", "", "", "");
		// The graph map is empty, so /me gets 500 and the command fails with -1. The game-friends
		// failure instead carries datafile(1).
		assertEquals("navtiveNotice(201,result(-1),datafile())", awaitCall("navtiveNotice"));
		ShadowAndroidApiSdk.calls.clear();
		AndroidApiSdk.sdkCommand("fb_get_gamefriends", "", "", "", "");
		assertEquals("navtiveNotice(203,result(-1),datafile(1))", awaitCall("navtiveNotice"));
	}

	@Test
	public void aSecondCommandWhileOneIsPendingIsDropped() throws Exception {
		AndroidApiSdk.sdkCommand("fb_share", "", "", "", "");
		// peek leaves the login screen queued so it can be answered below. This wait only confirms
		// that the share command is pending.
		await(() -> shadowOf(activity).peekNextStartedActivityForResult());
		// This command is dropped: it opens no screen of its own and gets no notice.
		AndroidApiSdk.sdkCommand("fb_get_sel_info", "", "", "", "");
		answer(64206, Activity.RESULT_CANCELED, null);
		// Each probe call removes one started screen, so the wait drains any screen left over. It
		// ends on the probe's true once none remain, and only then is the record checked.
		await(() -> shadowOf(activity).getNextStartedActivityForResult() == null);
		assertEquals("[navtiveNotice(200,result(-2))]", ShadowAndroidApiSdk.calls.toString());
		ShadowAndroidApiSdk.calls.clear();
		graph.put("/me", SELF);
		loggedIn();
		// Self info is now waiting on its asynchronous Graph request, so the share made right
		// after it is dropped. The result is one notice and no share screen.
		AndroidApiSdk.sdkCommand("fb_get_sel_info", "", "", "", "");
		AndroidApiSdk.sdkCommand("fb_share", "", "", "", "");
		awaitCall("navtiveNotice(201,result(1)");
		assertEquals(1, ShadowAndroidApiSdk.calls.size());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void shareWhereTheScreenCannotShowEndsWithAnError() throws Exception {
		// With no activity resolving com.facebook.SHARE, ShareDialog.canShow is false, so the
		// command fails at once without starting a screen.
		shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(new Intent("com.facebook.SHARE"), "com.facebook.katana");
		loggedIn();
		AndroidApiSdk.sdkCommand("fb_share", "", "", "", "");
		assertEquals("navtiveNotice(200,result(-1))", awaitCall("navtiveNotice"));
	}

	@Test
	public void shareFacebookCommandLogsTheShareToTheEngine() throws Exception {
		// No token is set, yet the first screen started is the share itself, so this command does
		// not go through login. The title comes from the third argument, while the url comes from
		// no argument.
		AndroidApiSdk.sdkCommand("sharefacebook", "", "Title", "Text", "");
		IntentForResult share = await(() -> shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("Title", share.intent.getStringExtra("title"));
		assertEquals("http://lobby.example/facebook_share.html", share.intent.getStringExtra("url"));
		shadowOf(activity).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
		// Even a cancelled share sends the engine a share log, which here ends in 0.
		assertEquals("nativeSendShareLogByPlatformType(4,0)", awaitCall("nativeSendShareLogByPlatformType"));
	}

	private void loggedIn() {
		// Sets the token directly, skipping the login screen, and live trackers are told of the
		// change.
		AccessToken.setCurrentAccessToken(new AccessToken("tok", "1"));
	}

	/** Facebook's screen with that request code answers. */
	private void answer(int requestCode, int resultCode, Intent data) throws Exception {
		// Taking the screen removes it from the queue, so each answer consumes one started screen.
		IntentForResult screen = await(() -> shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(requestCode, screen.requestCode);
		shadowOf(activity).receiveResult(screen.intent, resultCode, data);
	}

	/** The data file that the command's notice names, once it comes. */
	private String dataFile(int code) throws Exception {
		String notice = awaitCall("navtiveNotice(" + code + ",result(1),datafile(");
		// Skips the 9 characters of datafile( and drops the closing )). For example,
		// navtiveNotice(201,result(1),datafile(/tmp/a)) gives /tmp/a.
		String path = notice.substring(notice.indexOf("datafile(") + 9, notice.length() - 2);
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}
}
