/*
 * Exercises Act_home from launch against StubServer. The tests cover tracked-person tabs and their
 * notice dots, paged news lists worked by pull gestures, greying of read articles, sidebar and
 * "more" menu entries, the update dialog and APK download, push launches and in-app push messages,
 * tracking broadcasts and the back-press exit. Each test acts through real clicks, touch events
 * and broadcasts, idling the main looper after each so posted work runs. Where an answer arrives
 * from the server it waits with TestSupport.waitFor. Views are located by the text they show,
 * through a recursive search of the tab bar or the list container.
 */
package cn.vallatro.yuzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.vallatro.yuzhi.db.DBhelperManager_news;
import cn.vallatro.yuzhi.net.CommonImpl;
import cn.vallatro.yuzhi.view.GSlideMenu;
import cn.vallatro.yuzhi.view.TabBarView;
import stubserver.StubServer;

/** The home screen's jobs (issue 7), each from its start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	@Before
	public void fresh() throws Exception {
		TestSupport.freshStart();
		// isUserLoad is a static login flag, so it is reset to make each test start logged out.
		Act_home.isUserLoad = false;
	}

	@After
	public void closeWindows() {
		TestSupport.closeWindows();
	}

	@Test
	public void tabsShowTrackedTagsAndTappingOneShowsItsListAndClearsItsDot() throws Exception {
		Act_home first = Launch.start();
		// Before anything is tracked, the bar holds only the home tab and a trailing tab whose
		// title is blanks.
		assertEquals(Arrays.asList("首页", "     "), tabs(first));
		// Tracking ids 1 and 2 on the server means the next home launch builds two person tabs
		// from its tag request.
		track(first, "1,2");
		Act_home home = Launch.home(new Intent());
		// The tab count of 4 is the home tab, the two tracked people and the blank tab. The tabs
		// are built from a server answer, hence the wait.
		TestSupport.waitFor(() -> tabs(home).size() == 4);
		assertEquals(Arrays.asList("首页", "林若溪", "陈思远", "     "), tabs(home));
		// notice = the person's articles on the latest day: 林若溪 has one, 陈思远 none
		assertEquals(Arrays.asList(true, false), Arrays.asList(dot(home, "林若溪"), dot(home, "陈思远")));
		// Choosing a person's tab loads that person's article list into the people-list rows and
		// hides the tab's dot.
		tab(home, "林若溪").performClick();
		TestSupport.waitFor(() -> !texts(home, R.id.tv_title_newsListItem_people_home).isEmpty());
		assertEquals(Arrays.asList("林若溪公司完成新一轮融资", "周明轩参观智能硬件实验室", "林若溪与陈思远对谈创业环境", "王雨桐出任智能泳镜代言人"),
				texts(home, R.id.tv_title_newsListItem_people_home));
		assertFalse(dot(home, "林若溪"));
		// The selected tab's title is drawn at 20 and the others at 18.
		assertEquals(20f, tab(home, "林若溪").getTextSize(), 0.1f);
		// the bar selects the tab whose id it is given
		((TabBarView) ((ViewGroup) home.findViewById(R.id.ll_tabBar_home)).getChildAt(0)).setContentSize("2");
		// setContentSize("2") moves the selection to the tab whose id is 2, the second person, so
		// the sizes swap.
		assertEquals(20f, tab(home, "陈思远").getTextSize(), 0.1f);
		assertEquals(18f, tab(home, "林若溪").getTextSize(), 0.1f);
		// The home tab shows the general list, whose rows use a different title id from the people
		// list.
		tab(home, "首页").performClick();
		TestSupport.waitFor(() -> !texts(home, R.id.tv_title_newListItem).isEmpty());
		assertEquals("孙嘉怡谈写作习惯", texts(home, R.id.tv_title_newListItem).get(0));
	}

	@Test
	public void aTagListThatArrivesAfterAnotherTabWasChosenStaysOutOfThatTab() throws Exception {
		Act_home home = Launch.start();
		sendPeople(home, Act_home.ACTION_BROADCAST_PEOPLE_ADD, "3", "周明轩");
		sendPeople(home, Act_home.ACTION_BROADCAST_PEOPLE_ADD, "6", "孙嘉怡");
		// Both clicks run while this thread holds the StubServer.class monitor, so a server answer
		// that needs that monitor waits until the second tab is already chosen.
		synchronized (StubServer.class) { // 周明轩's list is still on its way when 孙嘉怡 is chosen
			tab(home, "周明轩").performClick();
			shadowOf(Looper.getMainLooper()).idle();
			tab(home, "孙嘉怡").performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<String> sun = Arrays.asList("孙嘉怡谈写作习惯", "孙嘉怡新书签售", "孙嘉怡小说将改编电影");
		TestSupport.waitFor(() -> texts(home, R.id.tv_title_newsListItem_people_home).containsAll(sun));
		// This runs after waiting for the second list. Exact equality shows that the late first
		// list was not added on top of it.
		assertEquals(sun, texts(home, R.id.tv_title_newsListItem_people_home));
		// the stored copy of 孙嘉怡's tab holds only her list
		tab(home, "首页").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tab(home, "孙嘉怡").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Switching away and back redraws the tab from its stored copy, which must hold only the
		// second person's rows.
		assertEquals(sun, texts(home, R.id.tv_title_newsListItem_people_home));
	}

	@Test
	public void listsPageUpReloadOnPullDownReplayFromCacheAndShowNoContentAtTheEnd() throws Exception {
		Act_home home = Launch.start();
		assertEquals(Arrays.asList("2024-05-10 星期五", "2024-05-09 星期四"), texts(home, R.id.tv_date_newsListTitle));
		// A pull up at the bottom fetches the next page: the day headers grow from 2 to 4 and the
		// rows to 12.
		pull(home, -400);
		TestSupport.waitFor(() -> texts(home, R.id.tv_date_newsListTitle).size() == 4);
		assertEquals(12, texts(home, R.id.tv_title_newListItem).size());
		// A pull down at the top reloads only the first page, so it is back to 2 days.
		pull(home, 400);
		TestSupport.waitFor(() -> texts(home, R.id.tv_date_newsListTitle).size() == 2);
		// the cached first page is drawn at once, with no request
		View loading = home.findViewById(R.id.ll_loading_home);
		// The home tab redraws its cached first page without showing the loading view: 6 rows,
		// loading view GONE.
		tab(home, "首页").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals(6, texts(home, R.id.tv_title_newListItem).size());
		// pages 2 and 3 hold the older days, page 4 is empty
		for (int days : new int[] { 4, 5 }) {
			// On the first pass page 2 brings the count to 4 day headers; on the second pass page
			// 3 brings it to 5.
			pull(home, -400);
			TestSupport.waitFor(() -> texts(home, R.id.tv_date_newsListTitle).size() == days);
		}
		assertEquals(View.GONE, home.findViewById(R.id.ll_noRelatedContent_home).getVisibility());
		// Page 4 comes back empty, which shows the no-content view and leaves 15 rows in all.
		pull(home, -400);
		TestSupport.waitFor(() -> home.findViewById(R.id.ll_noRelatedContent_home).getVisibility() == View.VISIBLE);
		assertEquals(15, texts(home, R.id.tv_title_newListItem).size());
		// a reload that gets no answer lets go of the header
		StubServer.unavailable = true;
		// The refresh header is the pull view's first child; its text shows the refreshing state
		// and then returns to the pull prompt once the failed reload ends.
		TextView header = (TextView) ((ViewGroup) home.findViewById(R.id.ptrv_newsList_home)).getChildAt(0);
		pull(home, 400);
		assertEquals("正在刷新...", header.getText().toString());
		TestSupport.waitFor(() -> header.getText().toString().equals("下拉刷新"));
	}

	@Test
	public void anArticleOpensFromEitherListAndIsDrawnGreyOnceRead() throws Exception {
		Act_home home = Launch.start();
		View row = row(home, "林若溪公司完成新一轮融资");
		// A row in the home list passes its article id, person id and the article's tags as a JSON
		// array text under "label".
		row.performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(Act_newContent.class.getName(), open.getComponent().getClassName());
		assertEquals("113", open.getStringExtra("newsID"));
		assertEquals("1", open.getStringExtra("peopleID"));
		assertEquals("[\"科技\",\"创业\"]", open.getStringExtra("label"));
		Act_newContent article = Robolectric.buildActivity(Act_newContent.class, open).setup().get();
		// Opening the article records its id in the news database. The write is awaited before the
		// list is redrawn.
		TestSupport.waitFor(() -> DBhelperManager_news.getInstance(article).isExitNews_ID("113"));
		tab(home, "首页").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		int grey = home.getResources().getColor(R.color.gray);
		// After the redraw, rows whose id is in the database are drawn in R.color.gray and unread
		// rows are not.
		assertEquals(grey, title(home, "林若溪公司完成新一轮融资").getCurrentTextColor());
		assertTrue(grey != title(home, "孙嘉怡谈写作习惯").getCurrentTextColor());
		// the tag list opens with the tab's id and no label
		sendPeople(home, Act_home.ACTION_BROADCAST_PEOPLE_ADD, "3", "周明轩");
		tab(home, "周明轩").performClick();
		TestSupport.waitFor(() -> !texts(home, R.id.tv_title_newsListItem_people_home).isEmpty());
		// Rows in a tag list carry the tab's id as peopleID and an empty label, and the clicked
		// row turns grey at once.
		row(home, "王雨桐参观航天中心").performClick();
		open = shadowOf(home).getNextStartedActivity();
		assertEquals("114", open.getStringExtra("newsID"));
		assertEquals("3", open.getStringExtra("peopleID"));
		assertEquals("", open.getStringExtra("label"));
		assertEquals(grey, title(home, "王雨桐参观航天中心").getCurrentTextColor());
	}

	@Test
	public void sidebarEntriesOpenTheirScreens() throws Exception {
		Act_home home = Launch.start();
		GSlideMenu menu = home.findViewById(R.id.slidingMenu);
		ViewGroup more = home.findViewById(R.id.ll_more_menu);
		// The "more" menu is filled from a server request, so the test waits for its three
		// entries.
		TestSupport.waitFor(() -> more.getChildCount() == 3);
		// entries do nothing while the drawer is closed
		home.findViewById(R.id.ll_hotTrack_sidebar).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		home.findViewById(R.id.iv_menu_home).performClick();
		assertTrue(menu.isOpen());
		assertEquals(Act_myTracked.class.getName(), opened(home, R.id.ll_myTrack_sidebar).getComponent().getClassName());
		assertEquals(Act_hotTrack.class.getName(), opened(home, R.id.ll_hotTrack_sidebar).getComponent().getClassName());
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_commercialSector_sidebar).getVisibility());
		assertEquals("商务合作", ((TextView) home.findViewById(R.id.tv_commercialSector_sidebar)).getText().toString());
		// The business entry's URL and name are passed as "bizurl" and "bizname" to the web
		// screen.
		Intent biz = opened(home, R.id.ll_commercialSector_sidebar);
		assertEquals(Act_commercialSector.class.getName(), biz.getComponent().getClassName());
		assertEquals("http://app-site.example/biz/index.html", biz.getStringExtra("bizurl"));
		assertEquals("商务合作", biz.getStringExtra("bizname"));
		// the "more" menu keeps the web-page entries (type 2) of the menu request
		assertEquals(Arrays.asList("热门专题", "活动中心", "帮助中心"), Launch.texts(more, R.id.tv_name));
		// The third "more" entry opens the same web screen with its own URL and name.
		more.getChildAt(2).performClick();
		Intent help = shadowOf(home).getNextStartedActivity();
		assertEquals(Act_commercialSector.class.getName(), help.getComponent().getClassName());
		assertEquals("http://app-site.example/menu/help.html", help.getStringExtra("bizurl"));
		assertEquals("帮助中心", help.getStringExtra("bizname"));
		assertEquals(Act_setting.class.getName(), opened(home, R.id.ib_setting_sidebar).getComponent().getClassName());
		// Login and register start for result with codes 101 and 202. The avatar starts nothing
		// while logged out.
		assertEquals(Arrays.asList("Act_login 101", "Act_registerFirst 202", "null"),
				Arrays.asList(forResult(home, R.id.tv_login_sidebar), forResult(home, R.id.tv_register_siderbar), forResult(home, R.id.rav_photo_siderbar)));
		// the avatar opens the personal center only when logged in
		Act_home.isUserLoad = true;
		assertEquals("Act_personalCenter 303", forResult(home, R.id.rav_photo_siderbar));
		// The home entry closes the drawer rather than starting a screen.
		home.findViewById(R.id.ll_home_sidebar).performClick();
		assertFalse(menu.isOpen());
	}

	@Test
	public void startUpOffersTheNewerVersionAndItsOkDownloadsTheApk() throws Exception {
		// The log is cleared so the JPush check below only sees this launch's lines.
		ShadowLog.clear();
		Act_home home = Launch.start();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(ShadowLog.getLogsForTag("JPush").stream().anyMatch(l -> l.msg.equals("Set tag and alias success")));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本：优化首页加载速度，修复已知问题。", shadowOf(dialog).getMessage().toString());
		// The positive button starts the APK download. The test then polls started activities
		// until an intent appears; add returns true, so the lambda succeeds only once one is
		// captured.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		List<Intent> install = new ArrayList<>();
		TestSupport.waitFor(() -> {
			Intent i = shadowOf(home).getNextStartedActivity();
			return i != null && install.add(i);
		});
		assertEquals(Intent.ACTION_VIEW, install.get(0).getAction());
		assertEquals("application/vnd.android.package-archive", install.get(0).getType());
		// The downloaded file sits at the install intent's data path. Its first line names the
		// offered version.
		String apk = new String(Files.readAllBytes(new File(install.get(0).getData().getPath()).toPath()), StandardCharsets.UTF_8);
		assertTrue(apk.startsWith("yuzhi stand-in apk, version 2\n"));
	}

	@Test
	public void launchFromPushOpensWhatThePushNames() throws Exception {
		// The launch "type" extra picks the target. 1 opens the article, 2 opens the person home
		// with tagId as "peopleID", 3 opens the web screen with url as "bizurl", and 4 opens the
		// drawer and sets the dots.
		Act_home home = Launch.home(new Intent().putExtra("type", 1).putExtra("articleId", "104").putExtra("peopleId", "3"));
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(Act_newContent.class.getName(), i.getComponent().getClassName());
		assertEquals(Arrays.asList("104", "3"), Arrays.asList(i.getStringExtra("newsID"), i.getStringExtra("peopleID")));
		home = Launch.home(new Intent().putExtra("type", 2).putExtra("tagId", "5"));
		i = shadowOf(home).getNextStartedActivity();
		assertEquals(Act_peopleHome.class.getName(), i.getComponent().getClassName());
		assertEquals("5", i.getStringExtra("peopleID"));
		home = Launch.home(new Intent().putExtra("type", 3).putExtra("url", "http://app-site.example/menu/event.html"));
		i = shadowOf(home).getNextStartedActivity();
		assertEquals(Act_commercialSector.class.getName(), i.getComponent().getClassName());
		assertEquals("http://app-site.example/menu/event.html", i.getStringExtra("bizurl"));
		// The notice JSON sets the dots. MySubscribe "1" shows the track dot and Feedback "0"
		// hides the settings dot, while the menu dot shows.
		home = Launch.home(new Intent().putExtra("type", 4).putExtra("notice", "{\"MySubscribe\":\"1\",\"Feedback\":\"0\",\"Version\":\"0\"}"));
		assertTrue(((GSlideMenu) home.findViewById(R.id.slidingMenu)).isOpen());
		assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE), dots(home));
	}

	@Test
	public void pushedMessageWhileOpenOpensWhatItNames() throws Exception {
		Act_home home = Launch.start();
		// The message's JSON keys pick the target: articleId with peopleId opens the article,
		// tagId the person home, url the web screen, and notice the dots.
		push(home, "{\"articleId\":\"110\",\"peopleId\":\"2\"}");
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(Act_newContent.class.getName(), i.getComponent().getClassName());
		assertEquals(Arrays.asList("110", "2"), Arrays.asList(i.getStringExtra("newsID"), i.getStringExtra("peopleID")));
		push(home, "{\"tagId\":\"6\"}");
		i = shadowOf(home).getNextStartedActivity();
		assertEquals(Act_peopleHome.class.getName(), i.getComponent().getClassName());
		assertEquals("6", i.getStringExtra("peopleID"));
		push(home, "{\"url\":\"http://app-site.example/menu/topic.html\"}");
		i = shadowOf(home).getNextStartedActivity();
		assertEquals(Act_commercialSector.class.getName(), i.getComponent().getClassName());
		assertEquals("http://app-site.example/menu/topic.html", i.getStringExtra("bizurl"));
		// The notice value is itself JSON inside a string. Here Feedback "1" shows the settings
		// dot and MySubscribe "0" hides the track dot.
		push(home, "{\"notice\":\"{\\\"MySubscribe\\\":\\\"0\\\",\\\"Feedback\\\":\\\"1\\\",\\\"Version\\\":\\\"0\\\"}\"}");
		assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.VISIBLE), dots(home));
	}

	@Test
	public void trackingBroadcastsAddAndRemoveTabs() throws Exception {
		Act_home home = Launch.start();
		sendPeople(home, Act_home.ACTION_BROADCAST_PEOPLE_ADD, "4", "王雨桐");
		// Adding the same id twice still yields one tab. New tabs keep their order of arrival,
		// placed before the blank tab.
		sendPeople(home, Act_home.ACTION_BROADCAST_PEOPLE_ADD, "4", "王雨桐");
		sendPeople(home, Act_home.ACTION_BROADCAST_PEOPLE_ADD, "6", "孙嘉怡");
		assertEquals(Arrays.asList("首页", "王雨桐", "孙嘉怡", "     "), tabs(home));
		tab(home, "孙嘉怡").performClick();
		TestSupport.waitFor(() -> !texts(home, R.id.tv_title_newsListItem_people_home).isEmpty());
		// Removing the tab that is showing puts the home list back: 6 home rows and no people
		// rows.
		sendPeople(home, Act_home.ACTION_BROADCAST_PEOPLE_DEL, "6", "孙嘉怡");
		assertEquals(Arrays.asList("首页", "王雨桐", "     "), tabs(home));
		// the removed tab's list gives way to the home list
		assertEquals(6, texts(home, R.id.tv_title_newListItem).size());
		assertTrue(texts(home, R.id.tv_title_newsListItem_people_home).isEmpty());
	}

	@Test
	public void backClosesTheDrawerThenAsksForASecondPress() throws Exception {
		Act_home home = Launch.start();
		GSlideMenu menu = home.findViewById(R.id.slidingMenu);
		home.findViewById(R.id.iv_menu_home).performClick();
		// The first back only closes the open drawer.
		back(home);
		assertFalse(menu.isOpen());
		assertFalse(home.isFinishing());
		// With the drawer closed, a back press shows the "press again" toast instead of finishing.
		back(home);
		assertEquals(home.getString(R.string.toast_finish_if_back_ag), ShadowToast.getTextOfLatestToast());
		// a second press more than 5 s later asks again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		back(home);
		assertFalse(home.isFinishing());
		back(home);
		assertTrue(home.isFinishing());
	}

	@Test
	public void searchButtonOpensSearch() throws Exception {
		Act_home home = Launch.start();
		home.findViewById(R.id.iv_search_home).performClick();
		assertEquals(Act_search.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- helpers ----

	static List<String> texts(Act_home home, int id) {
		// Collects the text of every view with the given id under the news list container, through
		// Launch.texts.
		return Launch.texts(home.findViewById(R.id.ll_newsList_home), id);
	}

	static List<String> tabs(Act_home home) {
		return Launch.texts(home.findViewById(R.id.ll_tabBar_home), R.id.tv_name_menuBarsItem);
	}

	static TextView tab(Act_home home, String title) {
		// Returns the first matching TextView in the bar, or null if no tab has that title.
		return (TextView) find(home.findViewById(R.id.ll_tabBar_home), title);
	}

	static boolean dot(Act_home home, String title) {
		// The notice dot is found from the title's parent, the tab item that holds both.
		View item = (View) tab(home, title).getParent();
		return item.findViewById(R.id.iv_isNew_menuBarsItem).getVisibility() == View.VISIBLE;
	}

	/** The menu button's, My tracks' and Settings' notice dots. */
	static List<Integer> dots(Act_home home) {
		List<Integer> out = new ArrayList<>();
		for (int id : new int[] { R.id.iv_isNew_menu_home, R.id.iv_isNew_myTrack_sidebar, R.id.iv_isNew_setting_sidebar }) {
			out.add(home.findViewById(id).getVisibility());
		}
		return out;
	}

	static TextView title(Act_home home, String text) {
		return (TextView) find(home.findViewById(R.id.ll_newsList_home), text);
	}

	/** The list row that holds the title. */
	static View row(Act_home home, String text) {
		View v = title(home, text);
		// Climbs until the parent is the list-title group, so the returned view is that group's
		// direct child, the whole clickable row.
		while (!(v.getParent() instanceof ViewGroup && ((View) v.getParent()).getId() == R.id.ll_newsList_newsListTitle)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/**
	 * Depth-first and in child order, so the first match wins; returns null when nothing under
	 * root shows the text.
	 */
	static View find(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	static Intent opened(Act_home home, int id) {
		home.findViewById(id).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	static String forResult(Act_home home, int id) {
		// Clearing earlier starts first means a click that starts nothing for result reads as
		// "null".
		shadowOf(home).clearNextStartedActivities();
		home.findViewById(id).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(home).getNextStartedActivityForResult();
		// getShortClassName gives ".Act_login" for a class in the app's package; the leading dot
		// is dropped to give e.g. "Act_login 101".
		return r == null ? "null" : r.intent.getComponent().getShortClassName().substring(1) + " " + r.requestCode;
	}

	/** Tracks people on the server as this device, through the app's own request code. */
	static void track(Act_home home, String ids) {
		Map<String, String> data = new HashMap<>();
		data.put("m", "track");
		data.put("tags", ids);
		// Passes if the raw response text contains the success flag; the response is not otherwise
		// parsed.
		assertTrue(CommonImpl.getInstance().getString(home, data).contains("\"success\":true"));
	}

	/** A pull on the list: down (dy > 0) at its top, or up (dy < 0) at its bottom. */
	static void pull(Act_home home, int dy) {
		ScrollView sv = home.findViewById(R.id.sv_content_home);
		// Top for a pull down; for a pull up, 100000 scrolls past any content height and is
		// clamped to the bottom.
		sv.scrollTo(0, dy > 0 ? 0 : 100000);
		View ptrv = home.findViewById(R.id.ptrv_newsList_home);
		long t = SystemClock.uptimeMillis();
		float y = 200;
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, dy / 10 },
				{ MotionEvent.ACTION_MOVE, dy }, { MotionEvent.ACTION_UP, dy } }) {
			// All events share time t at x 100. For dy = -400 the y values run 200, 160, -200 and
			// -200: a small move, then the full pull, then release there.
			MotionEvent e = MotionEvent.obtain(t, t, step[0], 100, y + step[1], 0);
			ptrv.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	static void sendPeople(Act_home home, String action, String id, String name) {
		// Sends one id and one name as single-element lists, the shape the tracking receiver
		// reads.
		home.sendBroadcast(new Intent(action).putStringArrayListExtra(Act_home.KEY_PEOPLE_ID, new ArrayList<>(Arrays.asList(id)))
				.putStringArrayListExtra(Act_home.KEY_PEOPLE_NAME, new ArrayList<>(Arrays.asList(name))));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A JPush custom message as MyReceiver hands it on. */
	static void push(Act_home home, String extras) {
		// Goes straight to Act_home's message action, carrying the message and extras as the
		// receiver hands them on.
		home.sendBroadcast(new Intent(Act_home.MESSAGE_RECEIVED_ACTION).putExtra(Act_home.KEY_MESSAGE, "yuzhi")
				.putExtra(Act_home.KEY_EXTRAS, extras));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void back(Act_home home) {
		// Only a key-down is sent; that is the event these tests rely on.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
