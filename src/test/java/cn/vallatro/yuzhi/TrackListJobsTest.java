/*
 * Robolectric tests drive the app's list screens (recommended apps, hot tracked people, my tracked
 * people) and its business web page as a user would, against StubServer, which
 * TestSupport.freshStart starts with fresh state before each test. The helpers build an activity
 * and wait until its list holds an expected number of rows, read a row's text and badge, and
 * replay finger drags as streams of touch events to pull a PullToRefreshView or slide a swipe row
 * open. Tracking a person goes through Act_peopleHome and ends on the static flag
 * Act_myTracked.isTrackChanged. Static flags keep their value from one test to the next in the
 * same process, so fresh() resets them and tests reset isTrackChanged after their own tracking.
 */
package cn.vallatro.yuzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.vallatro.yuzhi.bean.Articles_items_my;
import cn.vallatro.yuzhi.bean.Items_my;
import cn.vallatro.yuzhi.net.CommonImpl;
import cn.vallatro.yuzhi.view.PullToRefreshView;
import stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Recommended apps, hot and my tracked people, the business page (issue 10). */
@RunWith(RobolectricTestRunner.class)
public class TrackListJobsTest {
	/**
	 * Resets the app's static flags along with the server and databases, since a value left true
	 * by an earlier test would change what the screens load.
	 */
	@Before
	public void fresh() throws Exception {
		TestSupport.freshStart();
		Act_home.isUserLoad = false;
		Act_myTracked.isTrackChanged = false;
	}

	@After
	public void closeWindows() {
		TestSupport.closeWindows();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds the activity through setup (create, start, resume) and waits until the list's adapter
	 * holds exactly rows items, failing after 20 seconds otherwise; the adapter must already be
	 * set when setup returns, or the wait throws. The last idle lays out rows for the final
	 * result, so that callers can read them with getChildAt.
	 */
	static <T extends Activity> T loaded(Class<T> c, int list, int rows) throws Exception {
		T a = Robolectric.buildActivity(c, new Intent()).setup().get();
		ListView lv = a.findViewById(list);
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == rows);
		idle();
		return a;
	}

	/** The app's row view at position i (the swipe list wraps it in a row of its own). */
	static View row(ListView lv, int i) {
		// In a SwipeMenuListView, child 0 of the wrapper is the app's row and child 1 is the slide
		// menu, which the swipe test reads.
		View v = lv.getChildAt(i);
		return lv instanceof com.baoyz.swipemenulistview.SwipeMenuListView ? ((ViewGroup) v).getChildAt(0) : v;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * A seen count hides the badge as INVISIBLE, never GONE, which is what the tests assert.
	 */
	static boolean badge(View row) {
		return row.findViewById(R.id.tv_newsCount_myTrackItem).getVisibility() == View.VISIBLE;
	}

	static void drag(View v, float x0, float y0, float dx, float dy) {
		touch(v, x0, y0, dx, dy);
		idle();
	}

	/**
	 * Sends one down, ten moves 10 ms apart, each covering a tenth of the distance, then an up at
	 * 200 ms; for dy 300 the moves reach y0+30, y0+60 and so on to y0+300. It does not idle, so
	 * pullAndWait can read the header's state right after the finger lifts, before posted work
	 * runs.
	 */
	static void touch(View v, float x0, float y0, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + dx * i / 10, y0 + dy * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x0 + dx, y0 + dy, 0));
	}

	static void pull(PullToRefreshView v, boolean down) {
		// A pull down starts a third of the way down the view and a pull up two thirds down, each
		// moving 300 px; for a height of 900 that is 300 to 600, or 600 to 300.
		drag(v, v.getWidth() / 2f, v.getHeight() / (down ? 3f : 1.5f), 0, down ? 300 : -300);
	}

	/** Pulls and waits until the pulled header or footer lets go, as its load has ended. */
	static void pullAndWait(PullToRefreshView v, boolean down) throws Exception {
		// The header is the view's first child and the footer its last; both are read as
		// TextViews.
		TextView state = (TextView) v.getChildAt(down ? 0 : v.getChildCount() - 1);
		touch(v, v.getWidth() / 2f, v.getHeight() / (down ? 3f : 1.5f), 0, down ? 300 : -300);
		// Right after release the header must read its refreshing text or the footer its loading
		// text; the wait then needs the idle text back, so a load that never ends, even a failed
		// one, times out here.
		assertEquals(down ? "正在刷新..." : "正在加载...", state.getText().toString());
		TestSupport.waitFor(() -> state.getText().toString().equals(down ? "下拉刷新" : "上拉加载更多"));
	}

	/** Tracks or untracks a person on their page, as a user does. */
	static void track(String id, boolean on) throws Exception {
		// Opens the person's page with the peopleID extra and waits for the loading layout to go
		// before clicking track; to untrack, that click opens a popup whose cancel button
		// confirms. It returns once isTrackChanged is true and takes the page down through pause,
		// stop and destroy.
		ActivityController<Act_peopleHome> c = Robolectric.buildActivity(Act_peopleHome.class,
				new Intent().putExtra("peopleID", id)).setup();
		Act_peopleHome p = c.get();
		TestSupport.waitFor(() -> p.findViewById(R.id.ll_loading_peopleHome).getVisibility() == View.GONE);
		p.findViewById(R.id.ib_track_peopleHome).performClick();
		if (!on)
			shadowOf(p.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.btn_trackCancel_trackCancel).performClick();
		TestSupport.waitFor(() -> Act_myTracked.isTrackChanged);
		c.pause().stop().destroy();
	}

	@Test
	public void recommendedAppsOpenTheirUrl() throws Exception {
		// Four apps load; clicking row 1 starts an ACTION_VIEW intent carrying that app's page
		// address as its data.
		Act_applications a = loaded(Act_applications.class, R.id.lv_applications, 4);
		ListView lv = a.findViewById(R.id.lv_applications);
		assertEquals("鱼知天气", text(row(lv, 0), R.id.tv_title_apps));
		assertEquals("简洁的天气预报", text(row(lv, 0), R.id.tv_description_apps));
		lv.performItemClick(row(lv, 1), 1, 1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://app-site.example/apps/read.html", i.getDataString());
	}

	@Test
	public void appsPullUpPastTheEndRepeatsNothingAndAFailedReloadLetsGo() throws Exception {
		Act_applications a = loaded(Act_applications.class, R.id.lv_applications, 4);
		ListView lv = a.findViewById(R.id.lv_applications);
		PullToRefreshView ptr = a.findViewById(R.id.ptrv_applications);
		// Selecting the last row brings the footer into reach for the pull up. Page 2 adds
		// nothing, and the second pass shows the same empty page is asked for again: still four
		// rows, and the no-content layout stays hidden because rows are already shown.
		for (int i = 0; i < 2; i++) { // page 2 is empty, and stays the page asked for
			lv.setSelection(3);
			idle();
			pullAndWait(ptr, false);
			assertEquals(4, lv.getAdapter().getCount());
			assertEquals(View.GONE, a.findViewById(R.id.ll_noRelatedContent_applications).getVisibility());
		}
		lv.setSelection(0);
		idle();
		// With the server unavailable the refresh fails, and the header must still go back to its
		// idle text.
		StubServer.unavailable = true;
		pullAndWait(ptr, true);
	}

	@Test
	public void hotTrackListsPeopleAndASeenBadgeClears() throws Exception {
		// Row 0 shows the person's name, two tags, an introduction taken from their articles and a
		// badge of 5.
		Act_hotTrack a = loaded(Act_hotTrack.class, R.id.lv_hottrack, 5);
		ListView lv = a.findViewById(R.id.lv_hottrack);
		View r = row(lv, 0);
		assertEquals("林若溪", text(r, R.id.tv_name_mytrackitem));
		assertEquals("科技", text(r, R.id.tv_firstTag_mytrackitem));
		assertEquals("创业", text(r, R.id.tv_secondTag_mytrackitem));
		assertEquals("林若溪公司完成新一轮融资", text(r, R.id.tv_introduction_mytrackitem));
		assertEquals("5", text(r, R.id.tv_newsCount_myTrackItem));
		assertTrue(badge(r));
		lv.performItemClick(r, 0, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Act_peopleHome.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("peopleID"));
		// Returning result code 101 for the people page marks the row seen, so its badge turns
		// INVISIBLE once the looper runs.
		shadowOf(a).receiveResult(i, 101, null);
		idle();
		assertEquals(View.INVISIBLE, row(lv, 0).findViewById(R.id.tv_newsCount_myTrackItem).getVisibility());
		// The button with this id opens the search screen on this page.
		a.findViewById(R.id.ib_share_newscontent).performClick();
		assertEquals(Act_search.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void badgeShowsOnlyACountNotYetSeen() throws Exception {
		android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// person 1 was seen with all 5 articles, person 2 with 2 of the 3 now there, person 3 never
		app.getSharedPreferences("noticeHotTrack", 0).edit().putString("1", "5").putString("2", "2").commit();
		ListView lv = loaded(Act_hotTrack.class, R.id.lv_hottrack, 5).findViewById(R.id.lv_hottrack);
		assertEquals(View.INVISIBLE, row(lv, 0).findViewById(R.id.tv_newsCount_myTrackItem).getVisibility());
		assertTrue(badge(row(lv, 1)));
		assertEquals("3", text(row(lv, 1), R.id.tv_newsCount_myTrackItem));
		assertTrue(badge(row(lv, 2)));
	}

	@Test
	public void aRowDrawnAgainShowsOnlyItsOwnItemsTagsAndIntroduction() throws Exception {
		// Tracking person 1 gives the my-tracked list one row; the flag is cleared so later
		// screens do not see this change as new.
		track("1", true);
		Act_myTracked.isTrackChanged = false;
		ListView hot = loaded(Act_hotTrack.class, R.id.lv_hottrack, 5).findViewById(R.id.lv_hottrack);
		ListView my = loaded(Act_myTracked.class, R.id.lv_myTracked, 1).findViewById(R.id.lv_myTracked);
		for (ListView lv : new ListView[] { hot, my }) {
			// the row that showed 林若溪 (科技 | 创业) is drawn again for an item with one label and no articles
			Items_my item = (Items_my) lv.getAdapter().getItem(0);
			item.setLabel(Arrays.asList("科技"));
			item.setArticles(new ArrayList<Articles_items_my>());
			((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
			idle();
			View r = row(lv, 0);
			assertEquals("科技", text(r, R.id.tv_firstTag_mytrackitem));
			assertEquals("", text(r, R.id.tv_secondTag_mytrackitem));
			assertEquals(View.GONE, r.findViewById(R.id.iv_dividingLineFirst_mytrackitem).getVisibility());
			assertEquals("", text(r, R.id.tv_introduction_mytrackitem));
		}
	}

	@Test
	public void hotTrackPagesUpToTheEndAndReloadsFromPageOne() throws Exception {
		Act_hotTrack a = loaded(Act_hotTrack.class, R.id.lv_hottrack, 5);
		ListView lv = a.findViewById(R.id.lv_hottrack);
		PullToRefreshView ptr = a.findViewById(R.id.ptrv_hotTrack);
		// Page 2 adds one row, giving 6 of them.
		lv.setSelection(4);
		idle();
		pull(ptr, false);
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 6);
		for (int i = 0; i < 2; i++) { // page 3 is empty, and stays the page asked for
			lv.setSelection(5);
			idle();
			pullAndWait(ptr, false);
			assertEquals(6, lv.getAdapter().getCount());
			assertEquals(View.GONE, a.findViewById(R.id.ll_noRelatedContent_hotTrack).getVisibility());
		}
		lv.setSelection(0);
		idle();
		// A pull down reloads from page one and replaces the list, so the count drops back to 5
		// instead of growing.
		pull(ptr, true);
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 5);
		StubServer.unavailable = true;
		pullAndWait(ptr, true);
	}

	@Test
	public void myTrackedShowsNoContentOnlyWhileEmptyAndPullsUpPastTheEndWithoutRepeats() throws Exception {
		Act_myTracked a = Robolectric.buildActivity(Act_myTracked.class, new Intent()).setup().get();
		View none = a.findViewById(R.id.ll_noRelatedContent_myTrack);
		// A new user tracks nobody, so the no-content layout shows once the first load ends.
		TestSupport.waitFor(() -> none.getVisibility() == View.VISIBLE);
		Map<String, String> data = new HashMap<>();
		data.put("m", "track");
		data.put("tags", "1,4");
		// Tracks two people directly through CommonImpl on the test thread, so the list learns of
		// them only by the next refresh.
		assertTrue(CommonImpl.getInstance().getString(a, data).contains("\"success\":true"));
		ListView lv = a.findViewById(R.id.lv_myTracked);
		PullToRefreshView ptr = a.findViewById(R.id.ptrv_myTracked);
		// The refresh brings two rows and hides the no-content layout.
		pullAndWait(ptr, true);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(View.GONE, none.getVisibility());
		for (int i = 0; i < 2; i++) { // page 2 is empty, and stays the page asked for
			pullAndWait(ptr, false);
			assertEquals(2, lv.getAdapter().getCount());
			assertEquals(View.GONE, none.getVisibility());
		}
		StubServer.unavailable = true;
		pullAndWait(ptr, false);
	}

	@Test
	public void myTrackedRowsSlideToMarkReadAndLeaveWhenUntracked() throws Exception {
		track("1", true);
		track("4", true);
		Act_myTracked.isTrackChanged = false;
		ActivityController<Act_myTracked> c = Robolectric.buildActivity(Act_myTracked.class, new Intent()).setup();
		Act_myTracked a = c.get();
		ListView lv = a.findViewById(R.id.lv_myTracked);
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 2);
		idle();
		assertEquals("林若溪", text(row(lv, 0), R.id.tv_name_mytrackitem));
		assertEquals("王雨桐", text(row(lv, 1), R.id.tv_name_mytrackitem));
		assertTrue(badge(row(lv, 0)));
		// slide row 0 left: its menu shows; "已读" clears the badge
		ViewGroup wrap = (ViewGroup) lv.getChildAt(0);
		// Drags from 10 px inside the right edge at the row's middle, 300 px to the left; the
		// wrapper scrolls its menu into view.
		drag(lv, lv.getWidth() - 10f, wrap.getTop() + wrap.getHeight() / 2f, -300, 0);
		assertTrue(wrap.getScrollX() > 0);
		TextView read = (TextView) wrap.getChildAt(1);
		assertEquals("已读", read.getText().toString());
		// Marking read hides the badge and stores the row's article count, 5, under person 1 in
		// the noticeMyTracked preferences.
		read.performClick();
		idle();
		assertEquals(View.INVISIBLE, row(lv, 0).findViewById(R.id.tv_newsCount_myTrackItem).getVisibility());
		assertEquals("5", a.getSharedPreferences("noticeMyTracked", 0).getString("1", null));
		// open 王雨桐's page, untrack there, come back: the row is gone
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("4", i.getStringExtra("peopleID"));
		// The list is stopped while the person is untracked on their own page, as when the user
		// leaves; after it restarts and resumes, only the person still tracked is left.
		c.pause().stop();
		track("4", false);
		c.restart().start().resume();
		idle();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("林若溪", text(row(lv, 0), R.id.tv_name_mytrackitem));
		a.findViewById(R.id.ib_share_newscontent).performClick();
		assertEquals(Act_search.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void businessPageFromTheSidebarShowsThePageAndShares() throws Exception {
		// The sidebar's business entry shows only after home has loaded the data for it.
		Act_home home = Launch.home(new Intent());
		View entry = home.findViewById(R.id.ll_commercialSector_sidebar);
		TestSupport.waitFor(() -> entry.getVisibility() == View.VISIBLE);
		home.findViewById(R.id.iv_menu_home).performClick();
		((ViewGroup) home.findViewById(R.id.ll_more_menu)).getChildAt(0).performClick(); // the "more" menu
		Intent m = shadowOf(home).getNextStartedActivity();
		assertEquals(Act_commercialSector.class.getName(), m.getComponent().getClassName());
		assertEquals("http://app-site.example/menu/topic.html", m.getStringExtra("bizurl"));
		// An Act_home started with type 3 and a url extra, as from a push, at once starts the
		// business page with that url as bizurl.
		Act_home pushed = Robolectric.buildActivity(Act_home.class, new Intent().putExtra("type", 3)
				.putExtra("url", "http://app-site.example/biz/index.html")).setup().get(); // a push
		assertEquals("http://app-site.example/biz/index.html", shadowOf(pushed).getNextStartedActivity().getStringExtra("bizurl"));
		entry.performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(Act_commercialSector.class.getName(), i.getComponent().getClassName());
		// Builds the business page from the sidebar's intent, adding the share title and share url
		// it is expected to use.
		Act_commercialSector b = Robolectric.buildActivity(Act_commercialSector.class,
				i.putExtra("shareTitle", "商务合作").putExtra("shareUrl", i.getStringExtra("bizurl"))).setup().get();
		// The page's views are found by position: the toolbar holds the title at 0, back at 1 and
		// share at 2; the web view comes after the toolbar.
		ViewGroup main = (ViewGroup) b.findViewById(android.R.id.content);
		ViewGroup page = (ViewGroup) main.getChildAt(0);
		ViewGroup toolbar = (ViewGroup) page.getChildAt(0);
		WebView web = (WebView) page.getChildAt(1);
		ShadowWebView sw = shadowOf(web);
		assertEquals("http://app-site.example/biz/index.html", sw.getLastLoadedUrl());
		TextView title = (TextView) toolbar.getChildAt(0);
		assertEquals("商务合作", title.getText().toString());
		// a link to another page: its <title>, as the server wrote it, reaches the chrome client
		web.loadUrl("http://app-site.example/menu/topic.html");
		String html;
		// The shadow web view only records the address, so the test fetches the HTML itself and
		// hands the chrome client the text between the tags; the 7 skips the length of the opening
		// title tag.
		try (InputStream in = new URL(sw.getLastLoadedUrl()).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		sw.getWebChromeClient().onReceivedTitle(web, html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>")));
		assertEquals("热门专题", title.getText().toString());
		// The share is sent on the main looper, so lastShared is cleared first and then awaited.
		// It carries the page's share title and share url, not the page now shown.
		OnekeyShare.lastShared = null;
		toolbar.getChildAt(2).performClick();
		TestSupport.waitFor(() -> OnekeyShare.lastShared != null);
		assertEquals("商务合作", OnekeyShare.lastShared.getTitle());
		assertEquals("http://app-site.example/biz/index.html", OnekeyShare.lastShared.getUrl());
		toolbar.getChildAt(1).performClick();
		assertTrue(b.isFinishing());
	}
}
