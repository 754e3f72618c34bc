/*
 * Each test gets the service intent from a freshly set-up PokerActivity and creates PokerService
 * from it. It then drives the loop thread's private CheckLocalPushInfo by reflection, after
 * resetting that thread's static fields and forcing the local hour through the default time zone.
 * Inputs are INI files written into the GetSDResPath folder (mylogin.cf for the last login,
 * local_push.cf for a server push). Results are read from the shadow NotificationManager. The
 * @After method restores the time zone and proxy properties.
 */
package com.pelranor.byol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelranor.common.GlobalMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The push service's jobs. The loop's test runs first: the loops that later tests start wake 90 s on,
 * when each test's end has shut the check's gate.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PokerServiceTest {
	/**
	 * All times here are Unix seconds, so a day is 86400.
	 */
	private static final long DAY = 86400;
	private static final String REMINDER = "您今天还有免费金币可以领取";
	private final TimeZone defaultZone = TimeZone.getDefault();
	private ServiceController<PokerService> controller;
	private PokerService service;
	private long now;

	@Before
	public void startService() throws Exception {
		Intent start = shadowOf(Robolectric.buildActivity(PokerActivity.class).setup().get()).getNextStartedService();
		// The service is created and then started with flags 0 and start id 1. Afterwards
		// PokerService.pushClient holds the running loop thread that check() calls into.
		controller = Robolectric.buildService(PokerService.class, start).create().startCommand(0, 1);
		service = controller.get();
		now = System.currentTimeMillis() / 1000;
		// These static fields outlive a single test and are reset each time. A
		// dtLastCheckLocalPush of 0 lets the next check run at once, so tests zero it again before
		// every repeated check.
		setLoopState("dtLastCheckLocalPush", 0L);
		setLoopState("iUpdatePushTimeGap", 0);
		setLoopState("m_tmLastUnloginPush", -1);
		setLoopState("strPushDownloadUrl", null);
		// Hour 20 lies inside the reminder window; the evening test shows that 18 and 22 get no
		// reminder.
		setHour(20);
	}

	@After
	public void stopService() throws Exception {
		// The loop test has already destroyed its service and cleared pushClient, so destroy runs
		// only while a loop remains.
		if (PokerService.pushClient != null) {
			controller.destroy();
		}
		setLoopState("dtLastCheckLocalPush", System.currentTimeMillis() / 1000);
		TimeZone.setDefault(defaultZone);
		// These properties are set only by the download test, but are cleared after every test.
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	@Test
	public void aLaunchedServiceChecksAfterItsSleepAndStopsWhenDestroyed() throws Exception {
		// The icon must already be loaded by service creation.
		assertNotNull(PokerService.bmIcon);
		TCPClientReadThread loop = PokerService.pushClient;
		// Storing the current second under the download key makes the check treat the download as
		// just done.
		skipDownload();
		writePush(1, now - 3600, now + 3600, "Sale");
		// This push must come from the loop's own timer, not from check(). The loop is polled for
		// up to 120 one-second waits.
		for (int i = 0; i < 120 && notifications().isEmpty(); i++) {
			Thread.sleep(1000);
		}
		assertEquals("Sale", title(0));
		controller.destroy();
		// Destroying the service must stop the loop and clear the static pushClient.
		assertFalse(loop.m_bRun);
		assertNull(PokerService.pushClient);
	}

	@Test
	public void returningPlayerGetsOneEveningReminderADay() throws Exception {
		skipDownload();
		// A login two days back means the player has not been seen today.
		writeLogin(now - 2 * DAY);
		check();
		assertEquals(REMINDER, title(0));
		// The check gate is reopened, but the same day must not bring a second reminder.
		setLoopState("dtLastCheckLocalPush", 0L);
		check();
		assertEquals(1, notifications().size());
	}

	@Test
	public void noReminderOutsideTheEveningOrForAPlayerSeenToday() throws Exception {
		skipDownload();
		writeLogin(now - 2 * DAY);
		// Two gated checks run at hours just outside the window, and neither may post.
		for (int hour : new int[] {18, 22}) {
			setHour(hour);
			setLoopState("dtLastCheckLocalPush", 0L);
			check();
		}
		// A login at the current second counts as seen today, so even at hour 20 no reminder
		// follows.
		writeLogin(now);
		setHour(20);
		setLoopState("dtLastCheckLocalPush", 0L);
		check();
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void downloadFetchesThePushFileOverTlsWhileTheNetworkIsUpEverySixHours() throws Exception {
		final List<String> requests = new CopyOnWriteArrayList<String>();
		// The push id 2 differs from the other tests' ids, so "shown once" cannot hide it.
		final byte[] push = pushFile(2, now - 3600, now + 3600, "Served").getBytes(StandardCharsets.UTF_8);
		final SSLContext tls = tlsFor("update.pushhost.example");
		// Port 0 picks a free port, bound to loopback only.
		final ServerSocket proxy = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		// a proxy that opens the tunnel and answers inside it as the update host
		new Thread(() -> {
			try (Socket client = proxy.accept()) {
				BufferedReader head = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
				requests.add(head.readLine());
				// The rest of the CONNECT headers are read up to the blank line that ends them.
				while (!head.readLine().isEmpty()) {
				}
				// The 200 reply opens the tunnel. The same socket is then wrapped as a TLS server
				// without closing it underneath.
				client.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(client, "update.pushhost.example", 443, false);
				tunnel.setUseClientMode(false);
				requests.add(new BufferedReader(new InputStreamReader(tunnel.getInputStream(), StandardCharsets.ISO_8859_1)).readLine());
				// Content-Length and Connection: close let the client read exactly the body and
				// then finish.
				tunnel.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + push.length + "\r\nConnection: close\r\n\r\n")
						.getBytes(StandardCharsets.ISO_8859_1));
				tunnel.getOutputStream().write(push);
				tunnel.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		SSLSocketFactory deviceTls = HttpsURLConnection.getDefaultSSLSocketFactory();
		// Swapping the default factory makes HttpsURLConnection trust the test certificate. The
		// device factory is restored in finally.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		// The standard https.proxyHost and https.proxyPort properties route the JVM's HTTPS
		// connections through the local proxy, so the first line it sees is a CONNECT.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
		try {
			ConnectivityManager connectivity = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = connectivity.getActiveNetworkInfo();
			// With no active network the check must make no request at all.
			shadowOf(connectivity).setActiveNetworkInfo(null);
			check();
			assertTrue(requests.isEmpty());
			shadowOf(connectivity).setActiveNetworkInfo(network);
			// With the network back, two gated checks follow. Together they must produce exactly
			// one CONNECT, one GET, and the served push on screen.
			setLoopState("dtLastCheckLocalPush", 0L);
			check();
			setLoopState("dtLastCheckLocalPush", 0L);
			check();
		} finally {
			proxy.close();
			HttpsURLConnection.setDefaultSSLSocketFactory(deviceTls);
		}
		// The proxy accepts only one connection, so both lines come from a single tunnel.
		assertEquals("[CONNECT update.pushhost.example:443 HTTP/1.1, GET /update/mobile/app/cpa/local_push.cf HTTP/1.1]",
				requests.toString());
		assertEquals("Served", title(0));
	}

	@Test
	public void serverPushIsShownOnce() throws Exception {
		skipDownload();
		writePush(3, now - 3600, now + 3600, "Once");
		check();
		// A second check on the same push id must not post it again.
		setLoopState("dtLastCheckLocalPush", 0L);
		check();
		assertEquals(1, notifications().size());
		assertEquals("Once", title(0));
	}

	@Test
	public void serverPushOutsideItsWindowOrWithoutATitleIsNotShown() throws Exception {
		skipDownload();
		// The three files use a window still ahead, a window already over, and an empty title.
		// They carry distinct ids, so only those causes can block them.
		writePush(4, now + 3600, now + 7200, "Later");
		check();
		writePush(5, now - 7200, now - 3600, "Over");
		setLoopState("dtLastCheckLocalPush", 0L);
		check();
		writePush(6, now - 3600, now + 3600, "");
		setLoopState("dtLastCheckLocalPush", 0L);
		check();
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void notificationTapOpensTheLauncherWithThePushExtras() throws Exception {
		skipDownload();
		// A login at the current second keeps the reminder away, so the only notification is the
		// push.
		writeLogin(now);
		writePush(7, now - 3600, now + 3600, "Tap");
		check();
		// Firing the PendingIntent makes Robolectric record the activity start it asks for.
		notifications().get(0).contentIntent.send();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PokerActivity.class.getName(), opened.getComponent().getClassName());
		// The extras carry the push message field, the push URL, and the login name and password
		// from mylogin.cf.
		assertEquals("#1#", opened.getStringExtra("push_Msg"));
		assertEquals("http://game.example/news", opened.getStringExtra("push_IniUrl"));
		assertEquals("ann", opened.getStringExtra("push_UserName"));
		assertEquals("pw", opened.getStringExtra("push_PassWd"));
	}

	/** A server's TLS for the host, with a new certificate that the device trusts. */
	private static SSLContext tlsFor(String host) throws Exception {
		File store = File.createTempFile("tls", ".p12");
		// keytool must create the store itself, since an empty existing file is not a valid PKCS12
		// store.
		store.delete();
		// The certificate's subject alternative name matches the host, so HttpsURLConnection's
		// hostname check passes.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
				"-alias", host, "-dname", "CN=" + host, "-ext", "SAN=dns:" + host, "-storetype", "PKCS12", "-keystore",
				store.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keys.load(in, "secret".toCharArray());
		}
		store.delete();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "secret".toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same store serves as key store and trust store, so the self-signed certificate is
		// both presented and trusted.
		trust.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
		return tls;
	}

	private void check() throws Exception {
		// The check method is private, so it is reached by reflection on the live loop thread.
		Method check = TCPClientReadThread.class.getDeclaredMethod("CheckLocalPushInfo");
		check.setAccessible(true);
		check.invoke(PokerService.pushClient);
	}

	private static void setLoopState(String name, Object value) throws Exception {
		Field field = TCPClientReadThread.class.getDeclaredField(name);
		field.setAccessible(true);
		// The fields are static, so the target object is null.
		field.set(null, value);
	}

	/** The current hour reads as the given one. */
	private static void setHour(int hour) {
		// The current UTC hour comes from the epoch milliseconds, and the zone offset is the hour
		// difference. With UTC 13 and a wanted 20 the offset is +7 h; with UTC 23 and a wanted 18
		// it is -5 h.
		int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
		TimeZone.setDefault(new SimpleTimeZone((hour - utcHour) * 3600000, "hour" + hour));
	}

	private void skipDownload() {
		// The preference stores the current second as an int.
		GlobalMethod.SetSharedPreferencesInt(service, "int_key_last_check_push_download", (int) now);
	}

	private void writeLogin(long loginTime) throws Exception {
		// Login time is written in Unix seconds under the section and keys shown here.
		write("mylogin.cf", "[my_login_info]\nhis_userid = 8\nhis_username = ann\nhis_userpwd = pw\n"
				+ "his_usermoney = 100\nhis_logintime = " + loginTime + "\n");
	}

	private void writePush(int id, long begin, long end, String title) throws Exception {
		write("local_push.cf", pushFile(id, begin, end, title));
	}

	private static String pushFile(int id, long begin, long end, String title) {
		// Dates are formatted in the default zone that setHour set, which is still in effect when
		// check() runs.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return "[push_info]\npush_id = " + id + "\npush_begin_date = " + format.format(new Date(begin * 1000))
				+ "\npush_end_date = " + format.format(new Date(end * 1000)) + "\npush_title = " + title
				+ "\npush_content = Come back\npush_url = http://game.example/news\n";
	}

	private void write(String name, String text) throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(GlobalMethod.GetSDResPath(service), name))) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private List<Notification> notifications() {
		// Every notification the service has posted is returned in posting order.
		return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private String title(int index) {
		return notifications().get(index).extras.getString(Notification.EXTRA_TITLE);
	}
}
