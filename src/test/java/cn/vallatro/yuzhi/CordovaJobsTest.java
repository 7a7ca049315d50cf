/*
 * Drives SecondApp, its Share plug-in and the JPush receiver under Robolectric. The tests check
 * which asset URL the web view loads, what the plug-in shares and reports back, and what each push
 * broadcast clears, starts or reloads. Every test starts from TestSupport.freshStart with
 * SecondApp.isForeground reset, and TestSupport.closeWindows runs after it. Page loads and
 * broadcasts are posted to the main looper, so the helpers idle it before reading any result.
 */
package cn.vallatro.yuzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.onekeyshare.OnekeyShare;

/** The Cordova screen (SecondApp), its Share plug-in, and the JPush receiver (MyReceiver). */
@RunWith(RobolectricTestRunner.class)
public class CordovaJobsTest {
	/**
	 * The one application instance: broadcasts go out through it, and its shadow records the
	 * activities a push starts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void fresh() throws Exception {
		TestSupport.freshStart();
		// isForeground is static, so it carries over between tests. The tests set it to 1 or 0 and
		// expect -1 after a pause, so each test must start from a known value.
		SecondApp.isForeground = 0;
	}

	@After
	public void closeWindows() {
		TestSupport.closeWindows();
	}

	/**
	 * The extras come as alternating key and value. For example, page("url", "/detailed.html",
	 * "mode", "1") puts two string extras, and an odd count would index past the end of the array.
	 */
	private static Intent page(String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SecondApp.class);
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return i;
	}

	private static CordovaWebView appView(SecondApp s) {
		// appView is not reachable through a public getter here, so it is read by field name; the
		// web view, the plug-in manager and the callback all come from it.
		return ReflectionHelpers.getField(s, "appView");
	}

	private static String loaded(SecondApp s) {
		// The idle lets the posted loadUrl reach the WebView before the shadow's last-loaded URL
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((WebView) appView(s).getView()).getLastLoadedUrl();
	}

	/** JPush delivers a push to the app as a broadcast. */
	private void push(String action, String extra) {
		// setPackage limits delivery to this app's receivers. EXTRA_EXTRA carries the JSON that
		// the receiver reads the content id from.
		app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, "新消息").putExtra(JPushInterface.EXTRA_EXTRA, extra));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void secondAppOpensTheNamedPageAndClosesWhenThePageHasLoaded() throws Exception {
		// With no extras the index page loads bare. A contentid in the "extras" JSON is appended
		// as a query, and "url" with mode "1" picks that page under www instead.
		assertEquals("file:///android_asset/www/index.html", loaded(Robolectric.buildActivity(SecondApp.class, page()).setup().get()));
		assertEquals("file:///android_asset/www/index.html?contentid=42",
				loaded(Robolectric.buildActivity(SecondApp.class, page("extras", "{\"contentid\":\"42\"}")).setup().get()));
		assertEquals("file:///android_asset/www/detailed.html?contentid=42", loaded(Robolectric.buildActivity(SecondApp.class,
				page("url", "/detailed.html", "mode", "1", "extras", "{\"contentid\":\"42\"}")).setup().get()));
		// A url that already has a query keeps it, and with no extras nothing is appended.
		SecondApp s = Robolectric.buildActivity(SecondApp.class, page("url", "/detailed.html?id=7", "mode", "1")).setup().get();
		assertEquals("file:///android_asset/www/detailed.html?id=7", loaded(s));
		// The loading dialog stays up until the web view reports the page finished.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The web view reports the page loaded: the loading dialog closes and the toolbar fades out.
		WebView web = (WebView) appView(s).getView();
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, loaded(s), null);
		client.onPageFinished(web, loaded(s));
		// 700 ms of virtual time lets the toolbar fade run to alpha 0 and the dialog dismissal be
		// processed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0f, s.toolbar.getAlpha(), 0.01f);
		// The toolbar's first child acts as the close control, and clicking it finishes the
		// activity.
		s.toolbar.getChildAt(0).performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void sharePluginSharesItsArgumentsAndReportsToTheCallback() throws Exception {
		SecondApp s = Robolectric.buildActivity(SecondApp.class, page()).setup().get();
		final List<Object> results = new ArrayList<>();
		// Only each result's message is recorded, so the test can compare the sequence of status
		// values the plug-in reports.
		CallbackContext callback = new CallbackContext("Share1", appView(s)) {
			@Override
			public void sendPluginResult(PluginResult result) {
				results.add(result.getMessage());
			}
		};
		// Both actions get the same five arguments. The shared title comes from the second
		// argument, the text from the fifth and the URL from the first; the third and fourth are
		// not checked.
		for (String action : new String[] { "doShare", "doShareToWeixin" }) {
			JSONArray args = new JSONArray().put("http://app-site.example/a/1").put("标题" + action).put("/sdcard/pic.jpg")
					.put("好友标题").put("好友描述");
			assertTrue(appView(s).getPluginManager().getPlugin("Share").execute(action, args, callback));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("标题" + action, OnekeyShare.lastShared.getTitle());
			assertEquals("好友描述", OnekeyShare.lastShared.getText());
			assertEquals("http://app-site.example/a/1", OnekeyShare.lastShared.getUrl());
		}
		// shared to QZone (not WeChat): 2 each time
		assertEquals("[2, 2]", results.toString());
	}

	@Test
	public void notificationInFrontIsClearedAndAnOpenedOneStartsSecondApp() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification is posted first so that clearing it is observable: the shadow's size must
		// drop from 1 to 0.
		nm.notify(1, new Notification());
		SecondApp.isForeground = 1;
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{}");
		assertEquals(0, shadowOf(nm).size());

		// When the app is not in front, opening the notification starts SecondApp and forwards the
		// push JSON unchanged as its "extras" string.
		SecondApp.isForeground = 0;
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"contentid\":\"9\"}");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(SecondApp.class.getName(), started.getComponent().getClassName());
		assertEquals("{\"contentid\":\"9\"}", started.getStringExtra("extras"));
	}

	@Test
	public void notificationOpenedWhileSecondAppIsBehindReloadsItsIndexWithTheContent() throws Exception {
		ActivityController<SecondApp> c = Robolectric.buildActivity(SecondApp.class, page()).setup();
		// Pausing the activity leaves isForeground at -1, the state in which an opened push reuses
		// the live page.
		c.pause();
		assertEquals(-1, (int) SecondApp.isForeground);
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"contentid\":\"12\"}");
		// The paused page reloads the index page with the pushed contentid, and SecondApp is still
		// started so that it comes forward.
		assertEquals("file:///android_asset/www/index.html?contentid=12", loaded(c.get()));
		assertEquals(SecondApp.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void customMessageReachesTheHomeScreensReceiver() throws Exception {
		Act_home home = Robolectric.buildActivity(Act_home.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// This drains the activities the home screen started at launch, so the next started
		// activity read after the push can only come from the push.
		while (shadowOf(home).getNextStartedActivity() != null) {
		}
		// A custom message is handed on to Act_home, which opens the article named by articleId,
		// passing it as "newsID".
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"articleId\":\"101\",\"peopleId\":\"1\"}");
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(Act_newContent.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("newsID"));
	}
}
